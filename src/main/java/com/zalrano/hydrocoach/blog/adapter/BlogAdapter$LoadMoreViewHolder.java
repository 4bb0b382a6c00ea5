/*
 * Holds the list footer, which shows either a progress spinner or a footer text with social
 * buttons, and routes button taps to a BlogAdapter$LoadMoreViewHolder$LoadMoreClicks callback. The
 * adapter decides which of the two states applies and calls hideProgress while binding. onClick
 * picks the callback method by the id of the tapped view.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;

public class BlogAdapter$LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ProgressBar progressBar;
    private final TextView txtFooter;
    private final ViewGroup socialFooterContainer;

    public BlogAdapter$LoadMoreViewHolder$LoadMoreClicks mListener = null;

    public BlogAdapter$LoadMoreViewHolder(View itemView, BlogAdapter$LoadMoreViewHolder$LoadMoreClicks listener) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressFetchMoreRssItems);
        txtFooter = (TextView) itemView.findViewById(R.id.txtFooter);
        socialFooterContainer = (ViewGroup) itemView.findViewById(R.id.socialFooterContainer);
        mListener = listener;

        itemView.findViewById(R.id.btnFooterFacebook).setOnClickListener(this);
        itemView.findViewById(R.id.btnFooterGooglePlus).setOnClickListener(this);
        itemView.findViewById(R.id.btnFooterInstagram).setOnClickListener(this);

        itemView.setOnClickListener(this);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTxtFooter() {
        return txtFooter;
    }

    /**
     * True shows the text and the social buttons and hides the spinner; false does the opposite.
     * INVISIBLE rather than GONE keeps each view's space, so the footer height stays the same when
     * it switches states.
     */
    public void hideProgress(boolean textNotProgress) {
        progressBar.setVisibility(textNotProgress ? View.INVISIBLE : View.VISIBLE);
        txtFooter.setVisibility(textNotProgress ? View.VISIBLE : View.INVISIBLE);
        socialFooterContainer.setVisibility(textNotProgress ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each button maps to exactly one callback method; ids of other views fall through without
        // a call.
        if(mListener != null && v != null) {
            if(v.getId() == R.id.btnFooterGooglePlus) {
                mListener.onGooglePlusClicked(v, getAdapterPosition(), this);
            } else if(v.getId() == R.id.btnFooterFacebook) {
                mListener.onFacebookClicked(v, getAdapterPosition(), this);
            } else if(v.getId() == R.id.btnFooterInstagram) {
                mListener.onInstagramClicked(v, getAdapterPosition(), this);
            }
        }
    }
}
