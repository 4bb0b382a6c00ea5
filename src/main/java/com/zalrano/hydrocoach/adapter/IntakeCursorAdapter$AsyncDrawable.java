/*
 * Placeholder top compound drawable that links a cup TextView to the BitmapWorkerTask still
 * drawing its cup image.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class IntakeCursorAdapter$AsyncDrawable extends BitmapDrawable {

    /**
     * Weak, so the placeholder does not keep the task alive; getBitmapWorkerTask may return null.
     */
    private final WeakReference<IntakeCursorAdapter$BitmapWorkerTask> bitmapWorkerTaskReference;

    public IntakeCursorAdapter$AsyncDrawable(Resources res, Bitmap bitmap, IntakeCursorAdapter$BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);

        bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
    }

    public IntakeCursorAdapter$BitmapWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
