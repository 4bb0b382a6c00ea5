/*
 * Supplies the eight pages of the pro-upgrade pager: an introduction page at position 0, then
 * seven feature pages. Each feature page is built from a title string, a description string and a
 * large icon, read through the stored Context. The features come in the same order that
 * ProFeatureListAdapter uses. getCount fixes the page count at 8, so getItem's default branch is
 * reached only for a position outside 0 to 7.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.ui.ProFeaturePageFragment;
import com.zalrano.hydrocoach.ui.ProFirstPageFragment;
import com.zalrano.hydrocoach.util.LogUtils;

public class ProFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * getItem resolves the strings when a page is created, not in the constructor, so the Context
	 * is kept for that.
	 */
	private final Context mContext;

	public ProFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Logs each position for which the pager asks for a new fragment.
		LogUtils.LOGD("indicator-adapter", "position:" + position);
		switch (position) {

			case 0:

				return ProFirstPageFragment.newInstance();

			case 1:

				// The page at position n shows the feature in row n-1 of ProFeatureListAdapter, so
				// adding a feature means changing both adapters and both counts.
				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_unlimited_diary_title),
						mContext.getString(R.string.get_pro_feature_unlimited_diary_desc),
						R.drawable.ic_pro_feature_diary);

			case 2:

				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_advanced_statistics_title),
						mContext.getString(R.string.get_pro_feature_advanced_statistics_desc),
						R.drawable.ic_pro_feature_statistic);

			case 3:

				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_no_ads_title),
						mContext.getString(R.string.get_pro_feature_no_ads_desc),
						R.drawable.ic_pro_feature_ads);

			case 4:

				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_hydration_factor_title),
						mContext.getString(R.string.get_pro_feature_hydration_factor_desc),
						R.drawable.ic_pro_feature_hydration_factor);

			case 5:

				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_notification_title),
						mContext.getString(R.string.get_pro_feature_notification_desc),
						R.drawable.ic_pro_feature_notification);

			case 6:

				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_more_widgets_title),
						mContext.getString(R.string.get_pro_feature_more_widgets_desc),
						R.drawable.ic_pro_feature_widgets);

			case 7:

				return ProFeaturePageFragment.newInstance(mContext.getString(R.string.get_pro_feature_statistic_export_title),
						mContext.getString(R.string.get_pro_feature_statistic_export_desc),
						R.drawable.ic_pro_feature_export);

			// Falls back to the introduction page instead of returning null, so an unexpected
			// position still yields a fragment.
			default:
				return ProFirstPageFragment.newInstance();
		}
	}

	@Override
	public int getCount() {
		// Number of pages
		return 8;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Each title is the page index as text, for example "3" for the fourth page.
		return String.valueOf(position);
	}

	@Override
	public Parcelable saveState() {
		// Returning null hands the pager no saved adapter state to restore.
		return null;
	}
}
