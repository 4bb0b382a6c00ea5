/*
 * Runs a time-limited invite promotion for users without premium. It starts the App Invites flow
 * or the in-app InvitationActivity, and keeps the invited ids in AccountPreferences as one
 * separator-joined string, along with the promo end date and the dialog flags.
 * activateAppInviteFreeVersion sets the end date UNLOCK_DAY_COUNT days ahead. canDoInvitePromo
 * then allows a new promo only DAYS_BETWEEN_PROMOS days after that end. doShowExpireDialog reports
 * true once the end date has passed, until showExpiredDialog marks the dialog as shown. The end
 * date value -5364666000000L is treated as meaning no promo has been recorded.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.ui.InvitationActivity;
import com.google.android.gms.appinvite.AppInviteInvitation;

public class InvitationUtils
{
    private static String INVITE_ID_SEPARATOR = ";";

    public static int FRIENDS_TO_INVITE = 10;

    public static int UNLOCK_DAY_COUNT = 3;

    public static int DAYS_BETWEEN_PROMOS = 27;

    public static String EXTRA_PROMO_ACQUIRED = "promoSuccessfullExtra";

    public static void startInvitationActivityForResult(Activity context)
    {
        // getInviteMessage shortens the message, and the deep link is read from a string resource;
        // 32 is the request code the calling activity's onActivityResult receives.
        Intent intent = new AppInviteInvitation.IntentBuilder(context.getString(R.string.invitation_title))
                .setMessage(getInviteMessage(context))
                .setDeepLink(Uri.parse(context.getString(R.string.invitation_deep_link)))
                .build();
        context.startActivityForResult(intent, 32);
    }

    public static String getInviteMessage(Context context)
    {
        String message = context.getString(R.string.invitation_message);
        // A message longer than 100 characters is cut before it is passed to the invite builder.
        if (message.length() > 100)
        {
            message = message.substring(0, 99);
        }
        return message;
    }

    public static void startInviteForProActivity(Activity context)
    {
        Intent intent = new Intent(context, InvitationActivity.class);
        context.startActivityForResult(intent, 33);
    }

    public static String[] getInvitedIds(Context context)
    {
        String ids = AccountPreferences.getInstance(context).getAppInviteIds();

        // Null or empty storage returns an empty array directly, since splitting an empty string
        // would give one empty element.
        if(ids == null || ids.length() <= 0)
        {
            return new String[]{};
        }
        else
        {
            return ids.split(INVITE_ID_SEPARATOR);
        }
    }

    public static String[] addInvitedIds(Context context, String[] newIds)
    {
        String ids = AccountPreferences.getInstance(context).getAppInviteIds();

        if(ids == null)
            ids = "";

        // Each id is appended with a trailing separator, and duplicates are kept. split drops the
        // trailing empty piece, so stored "a;" plus {"b"} becomes "a;b;" and returns {"a", "b"}.
        for(String id : newIds)
            ids += id + INVITE_ID_SEPARATOR;

        AccountPreferences.getInstance(context).setAppInviteIds(ids);

        return ids.split(INVITE_ID_SEPARATOR);
    }

    public static void activateAppInviteFreeVersion(Context context)
    {
        AccountPreferences.getInstance(context).setAppInviteDoShowSuccessfulDialog(true);
        // With UNLOCK_DAY_COUNT at 3 this adds 259200000 ms. Clearing the ids starts the promotion
        // with an empty invite list.
        AccountPreferences.getInstance(context).setAppInvitePromoEndDate(System.currentTimeMillis() + UNLOCK_DAY_COUNT * 24 * 60 * 60 * 1000);
        AccountPreferences.getInstance(context).setAppInviteExpiredDialogShown(false);
        AccountPreferences.getInstance(context).setAppInviteIds("");
    }

    public static boolean canDoInvitePromo(Context context)
    {
        if(!AccountPreferences.getInstance(context).getIsPremium())
        {
            long promoEndDate = AccountPreferences.getInstance(context).getAppInvitePromoEndDate();

            if (promoEndDate == -5364666000000L) //First run
                return true;

            // With DAYS_BETWEEN_PROMOS at 27, a promo that ended at time E can be offered again
            // only after E plus 27 days.
            long timeMillis = DAYS_BETWEEN_PROMOS * 24L * 60 * 60 * 1000;
            return System.currentTimeMillis() > promoEndDate + timeMillis;
        }
        else
        {
            return false;
        }
    }

    public static void showUnlockedDialog(Context context)
    {
        AccountPreferences.getInstance(context).setAppInviteDoShowSuccessfulDialog(false);
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.invitation_promo_unlocked_dialog_content, UNLOCK_DAY_COUNT))
                .setCancelable(true)
                .setPositiveButton(
                        context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    public static void showExpiredDialog(final Context context)
    {
        AccountPreferences.getInstance(context).setAppInviteExpiredDialogShown(true);
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.invitation_promo_expired_dialog_content)
                .setCancelable(false)
                .setPositiveButton(
                        context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The cast requires the dialog's context to be an Activity. The
                                // dialog is not cancelable, so OK is the way out, and it opens
                                // InvitationActivity.
                                startInviteForProActivity((Activity) context);
                            }
                        })
                .create()
                .show();
    }

    public static boolean doShowExpireDialog(Context context)
    {
        if(AccountPreferences.getInstance(context).getAppInviteExpiredDialogShown())//It was shown already, so it is not shown again
            return false;

        long endDate = AccountPreferences.getInstance(context).getAppInvitePromoEndDate();
        if(endDate == -5364666000000L)//No promo so it is not shown
            return false;

        return System.currentTimeMillis() > endDate;
    }
}
