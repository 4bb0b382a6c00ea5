package app.ui;

/**
 * Told when the user triggers an action.
 */
public interface ActionListener
{
    void onAction();
}
