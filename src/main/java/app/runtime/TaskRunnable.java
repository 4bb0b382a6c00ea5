/*
 * Runs one small job chosen by taskType, and reads everything it touches through target;
 * DelayedPostTask posts kinds 0 to 2 to the main Looper. Each kind needs its own target type:
 * DelayedPostTask for 0 to 2, LicensedActivity for 5, MainActivity for 6, DrinkLogAdapter for 7,
 * GoalReachedDialog for 8, CustomGoalActivity for 9, and InitialSyncActivity for every other
 * value. A mismatched target throws ClassCastException when run is called.
 */
package app.runtime;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.SortedList;
import android.view.animation.DecelerateInterpolator;


import app.diary.DiaryDayFragment;
import app.diary.GoalReachedDialog;
import app.diary.ScaleAnimationListener;
import app.intake.ui.DrinkLogAdapter;


import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.LicensedActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;









/**
 * One Runnable for several small jobs. taskType picks the job, and target must be of the type that
 * case casts to. Any value above 9 runs the default branch. Kinds 3 and 4 (the library's
 * connection-pool cleanup and emoji font load) were left out: no app code runs them.
 */
public final class TaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    /**
     * The target comes first and the kind second, as in new TaskRunnable(this, 0).
     */
    public TaskRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0 -> ((DelayedPostTask) this.target).owner.refresh();
            case 1 -> ((DelayedPostTask) this.target).owner.reload();
            case 2 -> ((DelayedPostTask) this.target).owner.flush();
            case 5 -> ((LicensedActivity) this.target).proceedToNextScreen();
            case 6 -> {
                MainActivity mainActivity = (MainActivity) this.target;

                // Without a drawer the job does nothing, and the selection is skipped as well.
                if (mainActivity.drawer != null) {
                    ActionBarDrawerToggle actionBarDrawerToggle = mainActivity.drawer.getActionBarDrawerToggle();

                    if (actionBarDrawerToggle != null) {
                        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
                    }
                    mainActivity.drawer.setSelection(20, true);
                }
            }
            case 7 -> {
                DrinkLogAdapter adapter = (DrinkLogAdapter) this.target;
                DrinkEntry entry = adapter.highlightedEntry;

                // Runs only while an entry is marked, and the entries list exists.
                if (entry != null) {
                    SortedList container = adapter.entries;

                    if (container != null) {
                        // The mark is cleared before the removal, so a second run of this job
                        // finds null and removes nothing.
                        adapter.highlightedEntry = null;
                        container.remove(entry);

                        // Shows the empty state only once the last entry is gone, and only while
                        // the fragment is added, its host is active and has loaded data, and
                        // AppConfig is ready.
                        if (container.size() == 0 && adapter.callbacks != null) {
                            DiaryDayFragment fragment = (DiaryDayFragment) adapter.callbacks.target;

                            if (fragment.isAdded() && fragment.host.isActive() && AppConfig.isReady() && fragment.host.isDataLoaded()) {
                                fragment.updateEmptyState(true);
                            }
                        }
                    }
                }
            }
            case 8 -> {
                GoalReachedDialog dialog = (GoalReachedDialog) this.target;

                // Each of the five short animators scales 0 to 1.4 and back to 1 in 75 ms. They
                // differ only in the index given to ScaleAnimationListener.
                ValueAnimator animator0 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator0.setDuration((long) 75);
                animator0.addUpdateListener(new ScaleAnimationListener(dialog, 0));

                ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator1.setDuration((long) 75);
                animator1.addUpdateListener(new ScaleAnimationListener(dialog, 1));

                ValueAnimator animator2 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator2.setDuration((long) 75);
                animator2.addUpdateListener(new ScaleAnimationListener(dialog, 2));

                ValueAnimator animator3 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator3.setDuration((long) 75);
                animator3.addUpdateListener(new ScaleAnimationListener(dialog, 3));

                ValueAnimator animator4 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator4.setDuration((long) 75);
                animator4.addUpdateListener(new ScaleAnimationListener(dialog, 4));

                // The last step runs 1 to 0.6 to 1.4 to 1 over 500 ms and decelerates. Played in
                // sequence, the whole set takes 5 × 75 + 500 = 875 ms.
                ValueAnimator animatorFinal = ValueAnimator.ofFloat(1, 0.6F, 1.4F, 1);
                animatorFinal.setDuration((long) 500);
                animatorFinal.setInterpolator(new DecelerateInterpolator(2));
                animatorFinal.addUpdateListener(new ScaleAnimationListener(dialog, 5));

                // The set is kept on the dialog, so it stays reachable from there after start.
                dialog.animator = new AnimatorSet();
                dialog.animator.playSequentially(animator0, animator1, animator2, animator3,
                        animator4, animatorFinal);
                dialog.animator.start();
            }
            case 9 -> ((CustomGoalActivity) this.target).goalSaver.save();
            // This branch also catches 3, 4 and negative values.
            default -> {
                InitialSyncActivity activity = (InitialSyncActivity) this.target;
                // Once syncFinished is set, this job does nothing. Otherwise it moves to the next
                // screen first and then calls finishSync.
                if (!activity.syncFinished) {
                    activity.proceedToNextScreen();
                    activity.finishSync();
                }
            }
        }
    }
}
