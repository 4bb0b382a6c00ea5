package app.elteren;

import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;

/**
 * A quick-goal save in progress: the screen and the goal amount (nl) it saves. DataListener (the
 * default kind) reads the stored target first and calculates a new one only when there is none.
 */
public final class QuickGoalTask
{
    public final QuickGoalActivity activity;
    public final long requestTime;

    public QuickGoalTask( QuickGoalActivity activity, long requestTime )
    {
        this.activity = activity;
        this.requestTime = requestTime;
    }
}
