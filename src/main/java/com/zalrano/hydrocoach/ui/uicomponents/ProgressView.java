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
}
