package input;

/**
 * Implemented by ReminderTypeActivity, which shows a NumberInputDialog without a target fragment:
 * a listener of the user's data snapshots (onMessage).
 */
public interface SnapshotListener
{
    void onMessage( P5.c_2 snapshot );
}
