/*
 * Shows recommendation entries in a RecyclerView, one row each with a title, a description and a
 * logo image. A tap on a row reports an analytics event with the item's id and then opens its url.
 * refresh rebuilds the shown list from an array and keeps only the entries that PartnersUtils
 * accepts for their validity dates, while the constructor uses the passed list as given.
 */
package com.zalrano.hydrocoach.partners.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrano.hydrocoach.blog.util.BlogConsts;
import com.zalrano.hydrocoach.partners.data.Recommendation;
import com.zalrano.hydrocoach.partners.utils.PartnersUtils;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.GoogleAnalyticsUtils;
import com.zalrano.hydrocoach.util.UIUtils;

import java.util.ArrayList;

public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * The constructor stores the caller's list reference, so that list is shared until refresh
     * replaces it with a new one.
     */
    ArrayList<Recommendation> mData;
    final Context mContext;

    public RecommendationsAdapter(ArrayList<Recommendation> data, Context context) {
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recommendations_listitem, parent, false);
        // The click handler reads mData at the position given when the tap happens, so it sees the
        // current list after a refresh.
        ViewHolder vh = new ViewHolder(view, new ViewHolder.ViewHolderClicks() {
            @Override
            public void onClicked(View v, int position, ViewHolder vh) {
                GoogleAnalyticsUtils.getInstance(mContext).reportEvent(
                        "Recommentation",
                        mData.get(position).id,
                        "Recommendation-Item touched from RecommendationActivity",
                        null
                );
                UIUtils.navigateToUrl(mContext, mData.get(position).url);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText(mData.get(position).title);
        holder.mDescription.setText(mData.get(position).description);
        // The logo URL is built by PartnersUtils from the template and the item's image name. The
        // separator color shows until the image loads, and the image then fades in.
        Glide.with(mContext)
                .load(PartnersUtils.getLogoUrl("https://assets.example/partners/recommendations/drawables/%s/", mData.get(position).image, mContext.getResources()))
                .diskCacheStrategy(BlogConsts.IMAGE_CACHE_STRATEGY)
                .animate(R.anim.image_fade_in)
                .placeholder(R.color.bg_light_separator)
                .into(holder.mLogo);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(Recommendation[] data) {
        mData = new ArrayList<>();
        for (Recommendation recommendation : data) {
            // Entries outside their validFrom/validTo window are dropped, so getItemCount can be
            // lower than data.length.
            if (PartnersUtils.isValidRecommendation(recommendation.validFrom, recommendation.validTo)) {
                mData.add(recommendation);
            }
        }
        // A full rebind is needed because the whole list object was replaced.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle;
        public TextView mDescription;
        public ImageView mLogo;
        public ViewHolderClicks mListener;

        public ViewHolder(View itemView, ViewHolderClicks listener) {
            super(itemView);
            mListener = listener;
            mTitle = (TextView) itemView.findViewById(R.id.app_title);
            mDescription = (TextView) itemView.findViewById(R.id.app_description);
            mLogo = (ImageView) itemView.findViewById(R.id.app_logo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is fetched at click time, and taps that report NO_POSITION during a
            // layout change are ignored.
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onClicked(v, position, this);
            }
        }

        public interface ViewHolderClicks {
            void onClicked(View v, int position, ViewHolder vh);
        }
    }
}
