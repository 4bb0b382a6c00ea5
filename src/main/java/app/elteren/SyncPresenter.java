package app.elteren;

import org.joda.time.DateTime;

/**
 * The edit step of the finish page (an existing day's goal): ValueCallbackHandler kind 10 and the
 * DataListener chain 15 to 8 read the day's data with it and save the new goal for that day.
 * state is the goal source (3 = calculated); weightAndAgeAmount the chosen amount.
 */
public final class SyncPresenter
{
    public final ElteRenFinishFragment fragment;
    public final DateTime day;
    public final int state;
    public final long weightAndAgeAmount;

    public SyncPresenter( ElteRenFinishFragment fragment, DateTime day, int state, long weightAndAgeAmount )
    {
        this.fragment = fragment;
        this.day = day;
        this.state = state;
        this.weightAndAgeAmount = weightAndAgeAmount;
    }
}
