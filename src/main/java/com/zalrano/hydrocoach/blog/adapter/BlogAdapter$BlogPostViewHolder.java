/*
 * Holds the views of one blog post row and forwards taps on the whole row to a BlogPostClicks
 * callback. The views are looked up once in the constructor and handed out through getters for
 * binding. onClick adds the current adapter position, so the callback can find the post.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;

public class BlogAdapter$BlogPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView imgTitle;
    private final TextView txtTitle;
    private final TextView txtSubTitle;
    private final TextView txtContent;
    public BlogPostClicks mListener = null;

    public interface BlogPostClicks {
        void onClicked(View view, int position, BlogAdapter$BlogPostViewHolder holder);
    }

    public BlogAdapter$BlogPostViewHolder(View itemView, BlogPostClicks listener) {
        super(itemView);
        mListener = listener;
        imgTitle = (ImageView) itemView.findViewById(R.id.imgTitle);
        txtTitle = (TextView) itemView.findViewById(R.id.txtCupTitle);
        txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
        txtContent = (TextView) itemView.findViewById(R.id.txtContent);

        itemView.setOnClickListener(this);
    }

    public TextView getTxtContent() {
        return txtContent;
    }

    public TextView getTxtSubtitle() {
        return txtSubTitle;
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public ImageView getImgTitle() {
        return imgTitle;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // NO_POSITION is returned while the row is being removed or before a pending layout, so
        // such taps are dropped instead of resolving a post at an invalid index.
        if(mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.onClicked(v, position, this);
        }
    }
}
