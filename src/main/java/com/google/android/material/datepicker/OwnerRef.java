package com.google.android.material.datepicker;

/**
 * The app's small holder that R8 put in this package: it carries an owner for a kind of
 * callback (LevelAdapter's header clicks, kind 15; the initial sync's screen, for
 * CloudSyncManager). No code reads the kind back, so it is not kept.
 */
public final class OwnerRef
{
    public final Object owner;

    public OwnerRef( Object owner, int kind )
    {
        this.owner = owner;
    }
}
