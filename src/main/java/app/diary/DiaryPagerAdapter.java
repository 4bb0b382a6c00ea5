/*
 * Builds one DiaryPagerFragment per pager position, with the day range for that position. The
 * range is null while AppConfig is not initialized.
 */
package app.diary;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.runtime.AppConfig;

/**
 * Pager adapter with one page per diary day; its saved state carries no fragment states.
 */

public final class DiaryPagerAdapter extends FragmentStatePagerAdapter {

    public DiaryPagerAdapter(FragmentManager fm)
    {

        super(fm);

    }

    @Override
    public Fragment getItem(int position)
    {

        DayRange wd = null;
        if(AppConfig.isInitialized()) {
            wd = DayRangeFactory.forPosition(AppConfig.getTracker().getReminder(), position);
        }
        return DiaryPagerFragment.newInstance(position, wd);

    }

    @Override
    public int getCount()
    {

        // 1 + 1998 + 1 = 2000 pages, positions 0 to 1999, where the last is the page DiaryFragment
        // treats as today.
        return DiaryFragment.START_DAY + DiaryFragment.DAYS_BEFORE + 1;

    }

    @Override
    public Parcelable saveState()
    {

        Bundle bundle = (Bundle)super.saveState();
        if(bundle != null) {
            // As in DiaryDayAdapter, fragment states are left out of the saved bundle, so restored
            // pages are rebuilt through getItem.
            bundle.putParcelableArray("states", null);
        }
        return bundle;

    }

}
