package notifications;

/**
 * The notification settings' screen state: its view binding (a NotificationSettingsBinding),
 * whose content SwitchRunnable kind 22 shows.
 */
public final class NotificationSettings
{
    public Object binding;
}
