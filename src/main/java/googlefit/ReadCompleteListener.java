/*
 * Turns the finished Google Fit hydration read into Drink objects and hands them to the result
 * handler together with the caller's callback. A failed or empty task is reported through
 * onDrinksLoadFailed instead.
 */
package googlefit;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callbacks.DrinksResultHandler;
import o4.DataField;
import partner.connection.DrinksCallback;
import q4.DataReadData;
import q4.DataReadResult;

/**
 * Kind 6: the end of Google Fit's read of a day's hydration. Each point becomes a Drink (id as
 * GoogleFitDrinkProvider.buildDrinkId, value = litres x 1e9, received at its end time).
 */
public final class ReadCompleteListener implements OnCompleteListener
{
    public final GoogleFitDrinkProvider provider;
    public final DrinksResultHandler handler;
    public final DrinksCallback callback;
    public final int kind;

    public ReadCompleteListener( GoogleFitDrinkProvider provider, DrinksResultHandler handler, DrinksCallback callback, int kind )
    {
        this.provider = provider;
        this.handler = handler;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onComplete( Task task )
    {
        // On failure the handler gets the task's exception, and onDrinksLoaded is never called.
        if ( !task.isSuccessful() || task.getResult() == null )
        {
            handler.onDrinksLoadFailed( task.getException(), callback );
            return;
        }
        List<Drink> drinks = new ArrayList<>();
        DataReadData data = (DataReadData) ( (DataReadResult) task.getResult() ).a;
        // Missing data is not an error: an empty list is still delivered as loaded.
        if ( data != null && data.dataSets != null )
        {
            for ( Object set : data.dataSets )
            {
                for ( DataPoint point : ( (DataSet) set ).c )
                {
                    Drink drink = new Drink();
                    drink.setId( GoogleFitDrinkProvider.buildDrinkId( point ) );
                    // The volume is a float that is scaled by 1e9 and rounded. For example, 0.25
                    // becomes 250,000,000.
                    drink.setValue( Math.round( point.l( DataField.VOLUME ).asFloat() * 1E9 ) );
                    // The time is converted from nanoseconds to milliseconds, truncating, so
                    // 1,500,000,999 ns becomes 1500 ms.
                    drink.setReceivedAt( TimeUnit.MILLISECONDS.convert( point.b, TimeUnit.NANOSECONDS ) );
                    drinks.add( drink );
                }
            }
        }
        handler.onDrinksLoaded( drinks, callback );
    }
}
