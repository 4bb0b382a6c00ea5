/*
 * Fills a RecyclerView grid with one cup preview image per cup type held by the CupHolder
 * singleton, in its sorted order. Each row inflates the grid item layout, and binding asks
 * CupDrawableUtils for the preview drawable resource of that cup type under the theme fixed at
 * construction, which Glide then loads into the row's image view.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.intake.CupDrawableUtils;
import com.zalrano.hydrocoach.share.utils.intake.CupHolder;

import java.lang.ref.WeakReference;

public class CupsAdapter extends RecyclerView.Adapter<CupsAdapter.CupViewHolder> {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final int mCupThemeId;

    public CupsAdapter(Context context, int cupThemeId) {
        mContext = context;
        mCupThemeId = cupThemeId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public CupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CupViewHolder(mInflater.inflate(R.layout.cups_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CupViewHolder holder, int position) {

        // The holder keeps the image view only through a weak reference, so it can already be
        // cleared; binding then skips the load.
        ImageView imageView = holder.image.get();
        if (imageView != null) {
            // The position indexes cupTypesSorted directly, so it has to stay in range of the same
            // array that getItemCount reports.
            Glide.with(mContext).load(Integer.valueOf(CupDrawableUtils.getCupSizePreviewDrawableResId(mContext, mCupThemeId, CupHolder.getInstance().cupTypesSorted[position].id))).into(imageView);
        }

    }

    @Override
    public int getItemCount() {
        return CupHolder.getInstance().cupTypesSorted.length;
    }

    public static class CupViewHolder extends RecyclerView.ViewHolder {

        public final WeakReference<ImageView> image;

        public CupViewHolder(View view) {
            super(view);
            // The weak reference is taken once, when the row is created, and reused on every later
            // bind.
            image = new WeakReference<ImageView>((ImageView) view.findViewById(R.id.cup_image));
        }

    }
}
