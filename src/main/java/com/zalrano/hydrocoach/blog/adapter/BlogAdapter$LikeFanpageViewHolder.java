/*
 * Holds the like button row and reports taps on that button to a LikeFanpageClicks callback,
 * together with the holder's adapter position.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrano.hydrocoach.pro.R;
import com.facebook.share.widget.LikeView;

public class BlogAdapter$LikeFanpageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final LikeView likeView;
    public LikeFanpageClicks mListener = null;

    public interface LikeFanpageClicks {
        void onLikeFanpageClicked(View view, int position, BlogAdapter$LikeFanpageViewHolder holder);
    }

    public BlogAdapter$LikeFanpageViewHolder(View itemView, LikeFanpageClicks listener) {
        super(itemView);
        mListener = listener;
        likeView = (LikeView) itemView.findViewById(R.id.likeViewFanpage);

        // The listener sits on the button, not on the row, so taps elsewhere in the row reach no
        // callback.
        likeView.setOnClickListener(this);
    }

    public LikeView getLikeView() {
        return likeView;
    }

    @Override
    public void onClick(View v) {
        // The id check limits callbacks to the like button, the only view this holder registers.
        if(mListener != null && v != null && v.getId() == R.id.likeViewFanpage) {
            mListener.onLikeFanpageClicked(v, getAdapterPosition(), this);
        }
    }
}
