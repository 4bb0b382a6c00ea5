/*
 * Binds each friend's Challenge to a list row: the name, a 0 to 100 progress bar of intake against
 * target in the user's unit, and the intake formatted by the fragment's formatter. Rows are
 * inflated here, and each holder is given the fragment.
 */
package com.zalrano.hydrocoach.ui.challenges;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.Challenge;
import com.zalrano.hydrocoach.share.data.model.UnitPrefs;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.i;

class ChallengeFriendsAdapter extends FirebaseRecyclerAdapter<Challenge, FriendViewHolder> {

    final ChallengeFragment fragment;

    ChallengeFriendsAdapter(ChallengeFragment fragment, i<Challenge> options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    public final void a(FriendViewHolder holder, Challenge item) {
        holder.nameText.setText(item.getName());
        long intake = Challenge.getIntakeSafely(item, 0L);
        // Negative intake is clamped to zero before it is used for both the bar and the text.
        intake = Math.max(0L, intake);
        long target = Challenge.getTargetSafely(item, UnitPrefs.getUnitSafely(AppSession.getUserSession().getProfile()));

        holder.progressBar.setMax(100);
        // The percentage is rounded and clamped to 0 to 100: an intake of 1500 against a target of
        // 2000 gives 75, while 2500 against 2000 gives 125 and is shown as 100.
        holder.progressBar.setProgress(
                Math.min(
                        100,
                        Math.max(
                                0,
                                (int) Math.round(((double) intake / (double) target) * 100.0))));

        String text = fragment.getString(R.string.diary_pie_content_page_1_title,
                fragment.intakeFormatter.format(
                        intake));

        holder.amountText.setText(
                text);
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup group, int i) {
        View view = LayoutInflater.from(
                group.getContext())
                .inflate(
                        R.layout.fragment_challenge_friend_list_item,
                        group,
                        false);
        return new FriendViewHolder(view, fragment);
    }

}
