package com.zalrano.hydrocoach.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.handler.SwitchHandler;
import app.reminder.RecaptchaTokenRequest;

/**
 * A drink reminder is due (alarm with action "hydrocoach.action.SHOW_DRINK_NOTI"): the drink
 * notification is shown and the next reminder scheduled, once the user's data are loaded.
 */
public class DrinkReminderReceiver extends BroadcastReceiver
{
    public static final String ACTION_SHOW_DRINK_NOTI = "hydrocoach.action.SHOW_DRINK_NOTI";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( intent == null || !ACTION_SHOW_DRINK_NOTI.equals( intent.getAction() ) )
        {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean( "SHOW_DRINK_NOTIFICATION", true );
        extras.putBoolean( "SCHEDULE_DRINK_REMINDER", true );
        new RecaptchaTokenRequest( extras ).requestToken( context, "DrinkReminderReceiver", new SwitchHandler( goAsync(), 24 ) );
    }
}
