/*
 * Builds a read-only settings page that lists the user's cup sizes. The page's layout comes from
 * getPreferenceXmlResId, and getExtraPreferences adds one row per cup size from the tracker,
 * titled with its name and summarised with its amount and hydration factor. Clicks and row binding
 * are left unhandled.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;

import java.util.ArrayList;
import java.util.List;

import app.runtime.AppConfig;
import app.runtime.IntakeTracker;
import app.units.AmountFormatter;

/**
 * Drinks settings: the user's drinks (cup sizes), most important first, each with its amount and
 * hydration factor.
 */
public class DrinksPrefFragment extends PreferenceListFragment
{
    @Override
    public String getFragmentTag() {
        // Names the root page as the parent of this page.
        return "PrefFragmentRoot";
    }

    @Override
    public String getKey() {
        return "PrefFragmentDrinks";
    }

    @Override
    public String getTitle() {
        return getString(R.string.pref_root_drinks_title);
    }

    @Override
    public List getExtraPreferences() {
        IntakeTracker tracker = AppConfig.getTracker();
        // The formatter is made once from the tracker's unit type, so every row's amount is shown
        // in the same unit.
        AmountFormatter formatter = new AmountFormatter(tracker.getUnitType());
        ArrayList<Preference> rows = new ArrayList<>();
        // The largest int is passed as the argument, and each element is then treated as a
        // CupSize.
        for (Object o : tracker.getSortedReminders(Integer.MAX_VALUE)) {
            CupSize cupSize = (CupSize) o;
            Preference row = new Preference(requireContext());
            // The cup size's id becomes the row key.
            row.setKey(cupSize.getId());
            row.setTitle(cupSize.getTitle());
            // A missing amount falls back to 0 before formatting; the summary is the formatted
            // amount, a comma, then the hydration factor followed by " %".
            row.setSummary(formatter.format(CupSize.getAmountOrFallback(cupSize, 0)) + ", " + CupSize.getHydrationFactorSafely(cupSize) + " %");
            // Rows are display-only, which matches onPreferenceClick returning false.
            row.setSelectable(false);
            rows.add(row);
        }
        return rows;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public int getPreferenceXmlResId() {
        return R.xml.pref_fragment_drinks;
    }

    @Override
    public boolean onPreferenceClick(Preference preference, String key) {
        return false;
    }

    @Override
    public void onPreferenceBound(Preference preference, String key) {
    }
}
