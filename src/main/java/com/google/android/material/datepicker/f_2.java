package com.google.android.material.datepicker;

/**
 * The app's small holder that R8 put in this package: it carries an owner (field b) for a kind of
 * callback (LevelAdapter's header clicks, kind 15; the initial sync's screen, for
 * CloudSyncManager).
 */
public final class f_2
{
    public final Object b;
    public final int kind;

    public f_2( Object b, int kind )
    {
        this.b = b;
        this.kind = kind;
    }
}
