/*
 * Starts CupActivity and IntakeActivity for a result, packing each parameter into an intent extra
 * under a fixed string key. The Activity overloads of navigateToCupActivity add the transition
 * options bundle only when options is given and the UIUtils.hasLollipop check passes; otherwise
 * they start the plain intent. The Fragment overload always starts the plain intent from the
 * fragment, so the result returns to that fragment. Every cup launch uses request code 1009 and
 * every cup chooser launch uses 27, which the receiving onActivityResult has to match.
 */
package com.zalrano.hydrocoach.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;

import com.zalrano.hydrocoach.ui.CupActivity;
import com.zalrano.hydrocoach.ui.IntakeActivity;

public class NavigationUtils
{
    /**
     * Lint's new-API warning is suppressed because the bundle overload of startActivityForResult
     * is reached only behind the hasLollipop guard.
     */
    @SuppressLint("NewApi")
    public static void navigateToCupActivity(int cupTypeId, int themeId, int mode, Activity context, ActivityOptions options)
    {
        Intent cupIntent = new Intent(context, CupActivity.class);
        // This short form carries only mode, cup type and theme; the other extras are left unset.
        cupIntent.putExtra("com.zalrano.hydrocoach.mode", mode);
        cupIntent.putExtra("com.zalrano.hydrocoach.cuptypeid", cupTypeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.themeid", themeId);

        if(options != null && UIUtils.hasLollipop())
            context.startActivityForResult(cupIntent, 1009, options.toBundle());
        else
            context.startActivityForResult(cupIntent, 1009);
    }

    @SuppressLint("NewApi")
    public static void navigateToCupActivity(int cupSizeId, int drinkLogId, int cupTypeId, int themeId, int amount, int drinkActivityMaxAmount, int editActivityMaxAmount, int hydrationFactor, int color, String title, long intakeTime, int mode, int maxAmountTypeId, Activity context, ActivityOptions options)
    {
        Intent cupIntent = new Intent(context, CupActivity.class);

        cupIntent.putExtra("com.zalrano.hydrocoach.cupsizeid", cupSizeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.drinklogid", drinkLogId);
        cupIntent.putExtra("com.zalrano.hydrocoach.cuptypeid", cupTypeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.themeid", themeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.amount", amount);
        // Only one max amount is sent. maxAmountTypeId 2 picks editActivityMaxAmount and any other
        // value picks drinkActivityMaxAmount, so type 2 with amounts 500 and 800 sends 800.
        cupIntent.putExtra("com.zalrano.hydrocoach.maxamount", maxAmountTypeId != 2 ? drinkActivityMaxAmount : editActivityMaxAmount);
        cupIntent.putExtra("com.zalrano.hydrocoach.hydrationfactor", hydrationFactor);
        cupIntent.putExtra("com.zalrano.hydrocoach.color", color);
        cupIntent.putExtra("com.zalrano.hydrocoach.title", title);
        cupIntent.putExtra("com.zalrano.hydrocoach.intaketime", intakeTime);
        cupIntent.putExtra("com.zalrano.hydrocoach.mode", mode);

        if(options != null && UIUtils.hasLollipop())
            context.startActivityForResult(cupIntent, 1009, options.toBundle());
        else
            context.startActivityForResult(cupIntent, 1009);
    }

    @SuppressLint("NewApi")
    public static void navigateToCupActivity(int cupSizeId, int drinkLogId, int cupTypeId, int themeId, int amount, int drinkActivityMaxAmount, int editActivityMaxAmount, int hydrationFactor, int color, String title, long intakeTime, int mode, int maxAmountTypeId, Fragment fragment)
    {
        // The intent is built from the fragment's context, so the fragment must be attached when
        // this is called.
        Intent cupIntent = new Intent(fragment.getContext(), CupActivity.class);

        cupIntent.putExtra("com.zalrano.hydrocoach.cupsizeid", cupSizeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.drinklogid", drinkLogId);
        cupIntent.putExtra("com.zalrano.hydrocoach.cuptypeid", cupTypeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.themeid", themeId);
        cupIntent.putExtra("com.zalrano.hydrocoach.amount", amount);
        cupIntent.putExtra("com.zalrano.hydrocoach.maxamount", maxAmountTypeId != 2 ? drinkActivityMaxAmount : editActivityMaxAmount);
        cupIntent.putExtra("com.zalrano.hydrocoach.hydrationfactor", hydrationFactor);
        cupIntent.putExtra("com.zalrano.hydrocoach.color", color);
        cupIntent.putExtra("com.zalrano.hydrocoach.title", title);
        cupIntent.putExtra("com.zalrano.hydrocoach.intaketime", intakeTime);
        cupIntent.putExtra("com.zalrano.hydrocoach.mode", mode);

        fragment.startActivityForResult(cupIntent, 1009);
    }

    public static void showCupChooser(Context context, Fragment fragment)
    {
        Intent intent = new Intent(context, IntakeActivity.class);

        // The current time is sent as the day extra, so the chooser opens for the moment of the
        // call; mode 2 and the caller flag go with it.
        intent.putExtra("com.zalrano.hydrocoach.intakeactivity.day", System.currentTimeMillis());

        intent.putExtra("om.zalrano.hydrocoach.intakeactivity.callerfromoutside", true);
        intent.putExtra("com.zalrano.hydrocoach.intakeactivity.mode", 2);
        fragment.startActivityForResult(intent, 27);
    }

    /**
     * Builds the same intent as the support Fragment overload, but for a framework
     * PreferenceFragment; request code 27 is delivered to that fragment.
     */
    public static void showCupChooser(Context context, PreferenceFragment fragment)
    {
        Intent intent = new Intent(context, IntakeActivity.class);

        intent.putExtra("com.zalrano.hydrocoach.intakeactivity.day", System.currentTimeMillis());

        intent.putExtra("om.zalrano.hydrocoach.intakeactivity.callerfromoutside", true);
        intent.putExtra("com.zalrano.hydrocoach.intakeactivity.mode", 2);
        fragment.startActivityForResult(intent, 27);
    }
}
