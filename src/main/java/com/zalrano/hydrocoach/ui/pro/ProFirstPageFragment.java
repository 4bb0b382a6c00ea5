/*
 * Builds the first pro page: a header plus a list of pro features, shown in a RecyclerView through
 * ProFeatureAdapter. The hosting activity must implement ProPageHost. It supplies the discount
 * info that switches the header to a discount title with a countdown, and it receives the feature
 * clicks that onFeatureClick forwards. Whether the no-ads feature is already owned is kept across
 * recreation in saved state, and that flag marks the no-ads item with an owned badge.
 */
package com.zalrano.hydrocoach.ui.pro;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.adapter.ProFeatureAdapter;
import com.zalrano.hydrocoach.adapter.ProFeatureItem;
import com.zalrano.hydrocoach.adapter.ProPageListener;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.DiscountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pro activity: profeatures in fragment
 */
public class ProFirstPageFragment extends BaseScreenTrackerV4Fragment implements ProPageListener {
    RecyclerView recyclerView;
    ProFeatureAdapter adapter;
    /**
     * Only restored from saved state here; when true, the no-ads item gets the owned badge.
     */
    boolean noAdsOwned = false;

    /**
     * Reset on every onCreateView; it holds the plain header text unless a discount is active.
     */
    String headerTitle = null;

    /**
     * @return A new instance of fragment ProFirstPageFragment.
     */
    public static ProFirstPageFragment newInstance() {
        return new ProFirstPageFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pro_page_first_fragment, container, false);

        if (savedInstanceState != null) {
            noAdsOwned = savedInstanceState.getBoolean("profirstpage.noads", false);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // Fixed size is acceptable because the item list is built once per view creation and is
        // not changed afterwards in this class.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // no animation for ListView removal etc.
        recyclerView.setItemAnimator(null);

        // The order of the adds is the display order, with the no-ads item third.
        List<ProFeatureItem> items = new ArrayList<>();
        items.add(new ProFeatureItem(R.string.get_pro_feature_unlimited_diary_title, R.drawable.md_home_24dp));
        items.add(new ProFeatureItem(R.string.get_pro_feature_advanced_statistics_title, R.drawable.md_timeline_24dp));

        // Only the badge argument differs between the two no-ads items; the title and icon are the
        // same.
        if (noAdsOwned) {
            items.add(new ProFeatureItem(R.string.get_pro_feature_no_ads_title, R.drawable.ic_removeads_24dp, Integer.valueOf(R.string.get_pro_feature_no_ads_badge_owned)));
        } else {
            items.add(new ProFeatureItem(R.string.get_pro_feature_no_ads_title, R.drawable.ic_removeads_24dp));
        }

        items.add(new ProFeatureItem(R.string.get_pro_feature_weather_title, R.drawable.ic_autoweather_24dp));
        items.add(new ProFeatureItem(R.string.get_pro_feature_hydration_factor_title, R.drawable.ic_hydrationfactor_24dp));
        items.add(new ProFeatureItem(R.string.get_pro_feature_notification_title, R.drawable.md_addalert_24dp));
        items.add(new ProFeatureItem(R.string.get_pro_feature_more_widgets_title, R.drawable.md_widgets_24dp));
        items.add(new ProFeatureItem(R.string.get_pro_feature_statistic_export_title, R.drawable.ic_csv_24dp));

        // This cast fails unless the hosting activity implements ProPageHost; a null result means
        // no discount.
        final DiscountInfo discountInfo = ((ProPageHost) getActivity()).getDiscountInfo();

        headerTitle = getString(R.string.get_pro_feature_header);
        String discountCountdown = null;
        if (discountInfo != null) {
            // The header becomes the pro discount title wrapped as "* PRO ... *" and uppercased
            // using the default locale.
            headerTitle = String.format("* PRO %s *", getString(R.string.pro_discount_title)).toUpperCase();

            // Example: with 72,330,000 ms left, the countdown reads 20:05:30, because 72,330 s
            // gives 20 hours, 1,205 % 60 = 5 minutes and 72,330 % 60 = 30 seconds; with only 2
            // hours left, the five-hour floor shows 05:00:00.
            long validUntil = discountInfo.getValidUntil();
            // the countdown shows at least five hours
            long validity = Math.max(5L * 1000L * 60L * 60L, validUntil - System.currentTimeMillis());

            // Whole hours, so 30 hours left shows 30:00:00; Locale.US keeps the digits ASCII.
            discountCountdown = String.format(Locale.US, "%s %02d:%02d:%02d",
                    getString(R.string.pro_discount_countdown_pre_text),
                    (int) (validity / 1000L / 60L / 60L),
                    (int) (validity / 1000L / 60L % 60L),
                    (int) (validity / 1000L) % 60);

        }

        // This fragment is passed as the ProPageListener, so item clicks arrive in onFeatureClick;
        // the boolean tells the adapter a discount is active.
        adapter = new ProFeatureAdapter(getActivity(), items, this, R.layout.pro_feature_list_badged_item, R.layout.pro_page_first_header, headerTitle, discountInfo != null, discountCountdown);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("profirstpage.noads", noAdsOwned);
    }

    @Override
    public final void onFeatureClick(final int feature) {
        // Clicks that arrive after the fragment is detached are dropped, since there is no host to
        // receive them.
        if (getActivity() != null) {
            ((ProPageHost) getActivity()).onFeatureSelected(feature);
        }
    }

    @Override
    public final String getScreenName() {
        // A constant name, unlike the feature pages, which derive theirs from a section.
        return "ProPageFragmentFirst";
    }
}
