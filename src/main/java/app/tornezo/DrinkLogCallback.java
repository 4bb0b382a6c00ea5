package app.tornezo;

/**
 * The end of a TorneZo session that a job started: the job is finished (EventHelper type 16).
 * It is the session's BasePreferenceFragment callback under the name the job's side gives it.
 */
public interface DrinkLogCallback extends BasePreferenceFragment
{
    void finishJob();

    @Override
    default void onFinished()
    {
        finishJob();
    }
}
