/*
 * Holds the partner app row: a title, a description, a logo and a recommended label. They are
 * exposed as public final fields, so the adapter can color and fill them directly while binding.
 * Taps anywhere on the row go to a PartnerAppViewHolderClicks callback with the holder's adapter
 * position.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;

public class BlogAdapter$PartnerAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView title;
    public final TextView description;
    public final ImageView logo;
    public final TextView recommended;

    public BlogAdapter$PartnerAppViewHolder$PartnerAppViewHolderClicks mListener = null;

    public BlogAdapter$PartnerAppViewHolder(View itemView, BlogAdapter$PartnerAppViewHolder$PartnerAppViewHolderClicks listener) {
        super(itemView);
        mListener = listener;

        title = (TextView) itemView.findViewById(R.id.txtTitle);
        description = (TextView) itemView.findViewById(R.id.txtDescription);
        logo = (ImageView) itemView.findViewById(R.id.imgLogo);
        recommended = (TextView) itemView.findViewById(R.id.txtRecommended);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener makes the row inert; its taps are simply dropped.
        if(mListener != null && v != null) {
            mListener.onPartnerAppClicked(v, getAdapterPosition(), this);
        }
    }
}
