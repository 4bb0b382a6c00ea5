package binding;

import android.view.View;

/**
 * The views of the notification settings: the content, hidden until it is filled.
 */
public final class NotificationSettingsBinding
{
    public final View contentView;

    public NotificationSettingsBinding( View contentView )
    {
        this.contentView = contentView;
    }
}
