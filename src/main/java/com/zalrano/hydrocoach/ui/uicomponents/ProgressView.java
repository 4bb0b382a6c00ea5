package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * An indeterminate progress indicator that is shown while data load.
 */
public class ProgressView extends ProgressBar
{
    public ProgressView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setIndeterminate( true );
    }

    public void showProgress()
    {
        setVisibility( View.VISIBLE );
    }

    public void hideProgress()
    {
        setVisibility( View.GONE );
    }

    private final Runnable showNow = new Runnable()
    {
        @Override
        public void run()
        {
            setVisibility( View.VISIBLE );
        }
    };

    /** Shows the indicator after delayMillis (at once when not delayed). */
    public void show( boolean delayed, int delayMillis )
    {
        removeCallbacks( showNow );
        if ( delayed && delayMillis > 0 ) {
            postDelayed( showNow, delayMillis );
        }
        else {
            showNow.run();
        }
    }

    /** Hides the indicator, also one that waits to be shown. */
    public void hide()
    {
        removeCallbacks( showNow );
        setVisibility( View.GONE );
    }
}
