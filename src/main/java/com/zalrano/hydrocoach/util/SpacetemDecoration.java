/*
 * Adds a fixed pixel gap after every RecyclerView item: below it in a vertical list and to its
 * right in a horizontal one. Orientation is checked both at construction and on each change, so
 * only the two constants are accepted.
 */
package com.zalrano.hydrocoach.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacetemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private final int mOffsetPixel;

    private int mOrientation;

    public SpacetemDecoration(int orientation, int offsetPixel) {
        mOffsetPixel = offsetPixel;
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No gap is ever added before the first item or on the other sides.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mOffsetPixel);
        } else {
            outRect.set(0, 0, mOffsetPixel, 0);
        }
    }
}
