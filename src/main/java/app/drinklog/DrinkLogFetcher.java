package app.drinklog;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import java.util.ArrayList;

import app.results.ResultCallback;

/**
 * Collects the drinks of a day as a child listener hears of them (TaggedValue kind 17) and hands
 * the result to its callback on complete(), once.
 */
public final class DrinkLogFetcher
{
    public final Result result = new Result();
    public ResultCallback<Result> callback;

    public DrinkLogFetcher( ResultCallback<Result> callback )
    {
        this.callback = callback;
    }

    public void complete()
    {
        ResultCallback<Result> done = callback;
        callback = null;
        if ( done != null )
        {
            done.onResult( result );
        }
    }

    public static final class Result
    {
        public final ArrayList<DrinkEntry> drinkLogs = new ArrayList<>();
    }
}
