package app.user;

/**
 * The time of the last sync request the server holds for the user, as a listener follows it
 * (SwitchHandler kind 8); 0 until one is known.
 */
public final class SyncRequestStore
{
    public long timestamp = 0L;
}
