/*
 * Callback for the footer's three social buttons; BlogAdapter$LoadMoreViewHolder calls the method
 * matching the tapped button, with its adapter position.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.view.View;

public interface BlogAdapter$LoadMoreViewHolder$LoadMoreClicks {
    void onGooglePlusClicked(View view, int position, BlogAdapter$LoadMoreViewHolder holder);

    void onFacebookClicked(View view, int position, BlogAdapter$LoadMoreViewHolder holder);

    void onInstagramClicked(View view, int position, BlogAdapter$LoadMoreViewHolder holder);
}
