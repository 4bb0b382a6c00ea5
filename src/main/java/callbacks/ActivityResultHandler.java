package callbacks;

import androidx.activity.result.ActivityResultCallback;

import app.runtime.AppConfig;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;

/**
 * Kind 15: back on the reminder type screen from the notification permission screen; the rows are
 * drawn again for the current reminder state.
 */
public final class ActivityResultHandler implements ActivityResultCallback
{
    public final Object target;
    public final int kind;

    public ActivityResultHandler( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActivityResult( Object result )
    {
        if ( kind == 15 && AppConfig.isReady() )
        {
            ReminderTypeActivity activity = (ReminderTypeActivity) target;
            activity.updateRowsForType( ReminderSchedule.getReminderTypeSafely( AppConfig.getTracker().getReminder() ) );
        }
    }
}
