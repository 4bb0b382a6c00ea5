/*
 * Rewrites a blog image URL for Glide so that it names a size variant no smaller than the
 * requested width, taking the candidate sizes from BlogGtmConsts.getBlogAdaptiveImageSizes.
 */
package com.zalrano.hydrocoach.blog.util;

import android.content.Context;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

public class BlogGlideUrlLoader extends BaseGlideUrlLoader<String> {

    public BlogGlideUrlLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(String model, int width, int height) {
        int[] sizes = BlogGtmConsts.getBlogAdaptiveImageSizes();

        int targetSize = -1;
        for (int s : sizes) {
            // The first size not below the width wins, which is the smallest fit only while the
            // list is ascending, as in the defaults.
            if (width <= s) {
                targetSize = s;
                break;
            }
        }

        // If the width is above every size, targetSize stays -1 and the URL is returned unchanged.
        if (targetSize > 0) {
            // The model needs at least one '/'. For example, width 350 with sizes 100;200;400
            // picks 400, and ".../blog/a.jpg" becomes ".../blog/w400/a.jpg".
            String before = model.substring(0, model.lastIndexOf('/'));
            String after = model.substring(model.lastIndexOf('/'));
            model = before + String.format("/w%s", targetSize) + after;
        }

        return model;
    }
}
