package pieview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import app.units.UnitType;
import hydration.HydrationListener;
import listing.ListUpdateListener;

/**
 * Base of the hydration pies: the amounts against the goal and the day's drinks, in the order
 * they were drunk. Changing the values takes effect with updateData.
 */
public abstract class BasePieView extends View implements ListUpdateListener
{
    public long amount;
    public long goal;
    public long secondAmount;
    public long thirdAmount;
    public long overflowAmount;
    /**
     * Draw the amounts; otherwise only the empty track is drawn.
     */
    public boolean animated;
    public boolean multipleAmounts;
    public boolean doubleRing;
    public boolean showCaps;
    public UnitType unitType;
    public DrinkEntry selectedEntry;
    public SortedList entries;
    public int highlightColor;
    public HydrationListener hydrationListener;

    public BasePieView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public BasePieView( Context context )
    {
        super( context );
    }

    public abstract void setDarkMode( boolean value );

    public abstract Bitmap getBitmap();

    /**
     * Applies the values: with animated, the amounts sweep in.
     */
    public abstract void updateData( boolean animated );

    @Override
    public void onItemInserted( int position )
    {
        invalidate();
    }

    @Override
    public void onItemRemoved( int position )
    {
        invalidate();
    }

    @Override
    public void onItemMoved( int fromPosition, int toPosition )
    {
        invalidate();
    }

    @Override
    public void onItemChanged( int position )
    {
        invalidate();
    }
}
