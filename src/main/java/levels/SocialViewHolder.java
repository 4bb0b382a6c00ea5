/*
 * Handles taps on the social row's five buttons, all of which LevelAdapter routes to one instance
 * of this holder. Each tap first logs an event through EventHelper, carrying the days-in-use and
 * launch-count figures from the AppPreferences analytics bundle and a fixed name for the button.
 * It then calls a v_2 method with the view's context. The last two branches share v_2.C and differ
 * only in the string they pass.
 */
package levels;

import com.zalrano.hydrocoach.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.events.EventHelper;

import com.google.common.util.concurrent.v_2;

import app.prefs.AppPreferences;

public final class SocialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final void onClick(View v) {
        // An id that matches none of the five buttons falls through without logging an event or
        // calling v_2.
        int id = v.getId();
        if (id == R.id.level_social_facebook) {
            // AppPreferences.getInstance and getAnalyticsBundle are called again for each figure,
            // so the two numbers come from separate lookups.
            EventHelper.get(v.getContext()).logSocialClick(AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().daysInUse, AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().appLaunchCount, "facebook");
            v_2.z(v.getContext());
        } else if (id == R.id.level_social_instagram) {
            EventHelper.get(v.getContext()).logSocialClick(AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().daysInUse, AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().appLaunchCount, "instagram");
            v_2.A(v.getContext());
        } else if (id == R.id.level_social_twitter) {
            EventHelper.get(v.getContext()).logSocialClick(AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().daysInUse, AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().appLaunchCount, "twitter");
            v_2.B(v.getContext());
        } else if (id == R.id.level_social_pinterest) {
            EventHelper.get(v.getContext()).logSocialClick(AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().daysInUse, AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().appLaunchCount, "pinterest");
            // Unlike the first three branches, this one and the next pass a fixed string to v_2.C
            // together with the context.
            v_2.C(v.getContext(), "https://www.pinterest.com/sampleapp");
        } else if (id == R.id.level_social_tiktok) {
            EventHelper.get(v.getContext()).logSocialClick(AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().daysInUse, AppPreferences.getInstance(v.getContext()).getAnalyticsBundle().appLaunchCount, "tiktok");
            v_2.C(v.getContext(), "https://tiktok.com/@sampleapp");
        }
    }

    public SocialViewHolder(View itemView) {
        super(itemView);
    }
}
