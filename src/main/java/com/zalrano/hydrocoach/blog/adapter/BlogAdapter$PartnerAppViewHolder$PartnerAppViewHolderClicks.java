/*
 * Callback a partner app row calls when tapped, with its adapter position.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.view.View;

public interface BlogAdapter$PartnerAppViewHolder$PartnerAppViewHolderClicks {
    void onPartnerAppClicked(View view, int position, BlogAdapter$PartnerAppViewHolder holder);
}
