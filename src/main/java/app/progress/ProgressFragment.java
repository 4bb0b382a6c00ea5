/*
 * Fragment counterpart of ProgressActivity. It adds a centered indeterminate indicator, themed
 * from the host's params, to a FrameLayout in its view and keeps the same 750 ms minimum display
 * time. Hiding posts a SwitchRunnable with code 17 once the remaining time has passed.
 */
package app.progress;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.runnables.SwitchRunnable;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class ProgressFragment extends BaseFragment {
    public final Handler handler = new Handler();

    public CircularProgressIndicator progressIndicator;

    public long lastShowTime = 0l;

    public FrameLayout container;

    @Override
    public final void hideProgress() {
        SwitchRunnable hideRunnable = new SwitchRunnable(this, 17);
        // Keeps the indicator shown for at least 750 ms
        long delay = Math.max(750L - (System.currentTimeMillis() - lastShowTime), 0L);
        handler.postDelayed(hideRunnable, delay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // host is set in BaseFragment.onCreate, which runs before onViewCreated, so getParams is
        // available here.
        progressIndicator = new CircularProgressIndicator(new ContextThemeWrapper(
                    getContext(), host.getParams().theme), /* attrs = */
                    null);
        progressIndicator.setIndeterminate(true);
        progressIndicator.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The inflated view must contain a FrameLayout with this id; the reference is kept in a
        // field.
        container = (FrameLayout) view.findViewById(2131427865);
        container.addView(progressIndicator, params);
    }

    @Override
    public final void showProgress(int delayTime) {
        // If the indicator is already visible, removing all pending callbacks cancels any queued
        // hide, and lastShowTime keeps its earlier value.
        if (progressIndicator.getVisibility() == View.VISIBLE) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        lastShowTime = System.currentTimeMillis();
        progressIndicator.setVisibility(View.VISIBLE);
    }
}
