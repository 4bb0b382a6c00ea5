/*
 * Draws a cup drawable in the background and sets it on the TextView only if the view's
 * placeholder still refers to this task.
 */
package com.zalrano.hydrocoach.adapter;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zalrano.hydrocoach.share.utils.intake.CupDrawableUtils;

import java.lang.ref.WeakReference;

/**
 * Draw cup Drawable in Background
 *
 */
class IntakeCursorAdapter$BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {

    /**
     * Cup id, set only when doInBackground starts, so cancelPotentialWork sees 0 for a task still
     * queued.
     */
    int id = 0;
    final IntakeCursorAdapter adapter;
    private final WeakReference<TextView> txtCupReference;

    public IntakeCursorAdapter$BitmapWorkerTask(IntakeCursorAdapter adapter, TextView txtCup) {
        super();
        this.adapter = adapter;
        txtCupReference = new WeakReference<>(txtCup);
    }

    @Override
    protected Drawable doInBackground(Integer... params) {
        id = params[0];

        // Params follow loadCupBitmap's execute order: 0 cup id, 1 theme, 2 type, 3 max amount, 4
        // amount, 5 color, 6 unit.
        return CupDrawableUtils.getCupDrawable(adapter.mContext, params[6], params[1], params[2], params[3], params[4], true, params[5], false);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        if (isCancelled()) {
            result = null;
        }

        if (txtCupReference != null && result != null) {
            final TextView txtCupView = txtCupReference.get();
            final IntakeCursorAdapter$BitmapWorkerTask bitmapWorkerTask = IntakeCursorAdapter.getBitmapWorkerTask(txtCupView);

            // A recycled view rebound to another cup holds a different task, so this stale result
            // is dropped.
            if (this == bitmapWorkerTask && txtCupView != null) {
                // Draw cup as compound drawable
                txtCupView.setCompoundDrawablesWithIntrinsicBounds(null, result, null, null);
            }
        }
    }
}
