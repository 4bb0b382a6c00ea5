/*
 * Activity base that hosts a centered indeterminate progress indicator and keeps it on screen for
 * at least 750 ms once shown. showProgress records when it was shown. hideProgress and
 * finishWithResult post DelayedProgressAction tasks on the shared handler, delayed by whatever
 * remains of the 750 ms. Calling showProgress again while the indicator is visible removes those
 * pending tasks.
 */
package app.progress;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public abstract class ProgressActivity extends ViewModelOwner {
    /**
     * One handler carries every delayed task, so removeCallbacksAndMessages(null) in showProgress
     * clears any pending hide and any pending finish.
     */
    public final Handler handler = new Handler();

    public CircularProgressIndicator progressIndicator;

    public long lastShowTime = 0l;

    @Override
    public final void finishWithResult(Intent response, int resultCode) {
        setResult(resultCode, response);
        DelayedProgressAction task = new DelayedProgressAction(this, 1);
        // Example: shown at 1000 ms and finishing at 1300 ms gives 750 - 300 = 450 ms of delay;
        // once 750 ms or more have passed, the delay is 0.
        long delay = Math.max(750L - (System.currentTimeMillis() - lastShowTime), 0L);
        handler.postDelayed(task, delay);
    }

    @Override
    public final void hideProgress() {
        DelayedProgressAction task = new DelayedProgressAction(this, 0);
        // Keeps the indicator shown for at least 750 ms
        long delay = Math.max(750L - (System.currentTimeMillis() - lastShowTime), 0L);
        handler.postDelayed(task, delay);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The layout must contain a FrameLayout with the looked-up id, or the cast or addView
        // fails.
        setContentView(2131624065);
        progressIndicator = new CircularProgressIndicator(new ContextThemeWrapper(this, getParams().theme), null);
        progressIndicator.setIndeterminate(true);
        progressIndicator.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout container = (FrameLayout) findViewById(2131427865);
        container.addView(progressIndicator, params);
    }

    @Override
    public final void showProgress(int delayTime) {
        if (progressIndicator.getVisibility() == View.VISIBLE) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        lastShowTime = System.currentTimeMillis();
        progressIndicator.setVisibility(View.VISIBLE);
    }
}
