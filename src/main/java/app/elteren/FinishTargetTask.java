package app.elteren;

/**
 * The new-goal step of the finish page: DataListener kind 16 reads today's goal with it. Once the
 * goal is stored the main screen opens; until then the goal is worked out and saved with
 * requestTime (the chosen amount) and source.
 */
public final class FinishTargetTask
{
    public final ElteRenFinishFragment fragment;
    public final long requestTime;
    public final int source;

    public FinishTargetTask( ElteRenFinishFragment fragment, long requestTime, int source )
    {
        this.fragment = fragment;
        this.requestTime = requestTime;
        this.source = source;
    }
}
