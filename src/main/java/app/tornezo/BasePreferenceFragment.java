package app.tornezo;

/**
 * Told when a TorneZo session has ended (done, aborted or not started).
 */
public interface BasePreferenceFragment
{
    void onFinished();
}
