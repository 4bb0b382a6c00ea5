/*
 * Builds the pages of a diary day by position: 0 is a DayGoalFragment, 1 a PromoPurchase and 2 a
 * DiaryDayFragment. The two flags only change how many of these pages the pager may show.
 */
package app.diary;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter for the parts of a diary day; its saved state carries no fragment states.
 */

public final class DiaryDayAdapter extends FragmentStatePagerAdapter {

    public final boolean showTimeline;
    public final boolean showSummary;

    public DiaryDayAdapter(@NonNull FragmentManager fm,
            boolean showTimeline,
            boolean showSummary)
    {

        super(fm);
        this.showTimeline = showTimeline;
        this.showSummary = showSummary;
    }

    @Override
    public Fragment getItem(int position)
    {

        if(position == 0) {
            return new DayGoalFragment();
        }
        if(position == 1) {
            return new PromoPurchase();
        }
        if(position == 2) {
            return new DiaryDayFragment();
        }
        // Positions outside 0 to 2 have no page and fail at once.
        throw new RuntimeException("DiaryDayAdapter.getItem() -> no fragment for this position");

    }

    @Override
    public int getCount()
    {

        // With both flags set, only positions 0 and 1 are reachable, so the DiaryDayFragment is
        // never created. With either flag off, all three pages show.
        if(showTimeline && showSummary) {
            return 2;
        }
        return 3;

    }

    @Override
    public Parcelable saveState()
    {

        Bundle bundle = (Bundle)super.saveState();
        if(bundle != null) {
            // Overwriting "states" with null means a restored adapter finds no saved fragment
            // states, so each page is built fresh by getItem.
            bundle.putParcelableArray("states", null);
        }
        return bundle;

    }

}
