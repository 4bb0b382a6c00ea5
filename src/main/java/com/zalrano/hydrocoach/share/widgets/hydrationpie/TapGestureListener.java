/*
 * Gesture callbacks for HydrationPie: onDown accepts every down event, and a single tap calls
 * performClick only while the pie's clickable flag is set, returning whether it did.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HydrationPie pie;

    TapGestureListener(HydrationPie pie) {
        this.pie = pie;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean res = false;
        if (e != null && pie.clickable) {
            res = true;
            pie.performClick();
        }
        return res;
    }
}
