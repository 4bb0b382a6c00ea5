package app.request;

/**
 * A request the diary waits for; cancelled when the diary pauses.
 */
public interface PendingTask
{
    void cancel();
}
