/*
 * Deferred task for ProgressActivity: action 0 resets lastShowTime and hides the indicator, and
 * any other action finishes the activity.
 */
package app.progress;

import android.view.View;

public final class DelayedProgressAction implements Runnable {
    public final int action;

    public final ProgressActivity target;

    public DelayedProgressAction(ProgressActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
        case 0:
            // With lastShowTime at 0, a later delay works out to max(750 - now, 0), which is 0.
            target.lastShowTime = 0l;
            target.progressIndicator.setVisibility(View.GONE);
            break;
        default:
            target.finish();
        }
    }
}
