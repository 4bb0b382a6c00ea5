package com.zalrano.hydrocoach.ui.pref;

import androidx.fragment.app.Fragment;

import app.settings.ReminderSettings;

/**
 * The profile screen (extras "pref.profile.caller", "pref.profile.day"): the settings host with
 * the profile page as its first page.
 */
public class PrefActivityProfile extends SettingsActivity
{
    @Override
    public Fragment createStartFragment()
    {
        return new ReminderSettings();
    }

    @Override
    public int getRequestCode()
    {
        return getIntent() == null ? -1 : getIntent().getIntExtra( "pref.profile.caller", -1 );
    }
}
