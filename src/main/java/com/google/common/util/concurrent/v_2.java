package com.google.common.util.concurrent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;

/**
 * The app's static helpers that the build tool moved into this package (not part of guava):
 * opening links, sharing, e-mail, and the reminder arithmetic.
 */
public final class v_2
{
    private static final String SUPPORT_EMAIL = "hello@app.example";

    /**
     * Opens a link (web page, store page) in the app that handles it.
     */
    public static void C( Context context, String url )
    {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
        if ( !( context instanceof Activity ) ) {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        try {
            context.startActivity( intent );
        } catch (ActivityNotFoundException e) {
            com.bumptech.glide.c_2.s( e );
        }
    }

    public static void z( Context context )
    {
        C( context, "https://www.facebook.com/sampleapp" );
    }

    public static void A( Context context )
    {
        C( context, "https://www.instagram.com/sampleapp" );
    }

    public static void B( Context context )
    {
        C( context, "https://twitter.com/sampleapp" );
    }

    /**
     * The chooser that shares the app's store page.
     */
    public static Intent t( Context context )
    {
        Intent send = new Intent( Intent.ACTION_SEND );
        send.setType( "text/plain" );
        send.putExtra( Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName() );
        return Intent.createChooser( send, null );
    }

    /**
     * Writes an e-mail through the app the user picks.
     */
    public static void y( Activity activity, String chooserTitle, String[] recipients, String subject, String body )
    {
        Intent mail = new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" ) );
        mail.putExtra( Intent.EXTRA_EMAIL, recipients );
        mail.putExtra( Intent.EXTRA_SUBJECT, subject );
        mail.putExtra( Intent.EXTRA_TEXT, body );
        try {
            activity.startActivity( Intent.createChooser( mail, chooserTitle ) );
        } catch (ActivityNotFoundException e) {
            com.bumptech.glide.c_2.s( e );
        }
    }

    /**
     * An e-mail to support that names the user's account.
     */
    public static void D( Activity activity, FirebaseUser user )
    {
        String label = activity.getApplicationInfo().loadLabel( activity.getPackageManager() ).toString();
        y( activity, null, new String[]{ SUPPORT_EMAIL }, label, user == null ? "" : "\n\n" + user.getUid() );
    }

    /**
     * What is left to drink: target minus intake, never below 0.
     */
    public static long r( long intake, long target )
    {
        return Math.max( 0L, target - intake );
    }

    /**
     * The time between smart reminders: the reminding window shared by the cups the target takes.
     */
    public static long w( long cupAmount, long target, long start, long end )
    {
        long cups = cupAmount <= 0 ? 1 : (long) Math.ceil( target / (double) cupAmount );
        return ( end - start ) / Math.max( 1L, cups );
    }
}
