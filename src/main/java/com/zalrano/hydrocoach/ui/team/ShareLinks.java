package com.zalrano.hydrocoach.ui.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.support.v4.media.session.a_2;

/**
 * The team link's clipboard and share actions.
 */
public final class ShareLinks
{
    private ShareLinks()
    {
    }

    /** Copies link to the clipboard; false when there is none to copy. */
    public static boolean copyToClipboard( Context context, Uri link )
    {
        return a_2.d( context, link );
    }

    /** The chooser that shares link as plain text. */
    public static Intent createShareIntent( Context context, Uri link )
    {
        Intent send = new Intent( Intent.ACTION_SEND );
        send.setType( "text/plain" );
        send.putExtra( Intent.EXTRA_TEXT, link == null ? "" : link.toString() );
        return Intent.createChooser( send, null );
    }
}
