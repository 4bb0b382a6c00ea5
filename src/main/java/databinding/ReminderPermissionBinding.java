/*
 * Holds the root view and five child views of one screen in final fields, each set once by the
 * constructor, so callers reach those views without looking them up again.
 */
package databinding;

import android.view.View;

/**
 * The views of the notification permission screen (layout reminder_permission), looked up once.
 */
public final class ReminderPermissionBinding
{
    public final View root;
    public final View primaryButton;
    public final View secondaryButton;
    public final View icon;
    public final View summary;
    public final View title;

    public ReminderPermissionBinding( View root, View primaryButton, View secondaryButton, View icon, View summary, View title, int kind )
    {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.icon = icon;
        this.summary = summary;
        this.title = title;
    }
}
