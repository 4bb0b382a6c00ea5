package app.intake.tasks

import com.zalrano.hydrocoach.ui.NavigationActivity
import com.zalrano.hydrocoach.ui.intake.IntakeActivity

/**
 * Runs one of several small tasks, selected by [taskType], using [handler] and [message]:
 * 0 hands the cup size (message) of a timed-out insert to the IntakeActivity of the TimeoutTask
 * (handler), 23 opens the friend request of a dynamic link (handler the NavigationActivity,
 * message the friend's user id). Any other type does nothing.
 */
class TaskRunnable(
    @JvmField val taskType: Int,
    @JvmField val handler: Any?,
    @JvmField val message: Any?
) :
    Runnable {

    /**
     * Every branch casts handler and message to its own types, so a mismatched pair fails with
     * ClassCastException only when run.
     */
    override fun run() {
        when (taskType) {
            0 -> IntakeActivity.onDayTotalLoaded(
                (handler as TimeoutTask).source as IntakeActivity,
                message as com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize,
                0L
            )
            23 -> NavigationActivity.onFriendRequest(
                handler as NavigationActivity,
                message as String
            )
            else -> {
            }
        }
    }
}
