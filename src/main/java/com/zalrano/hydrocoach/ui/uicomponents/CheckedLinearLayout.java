/*
 * Gives a LinearLayout a checked flag that it shows, passes down and reports. A real change first
 * sets the flag on checkable descendants. It then refreshes the drawable state, so state_checked
 * drawables update, and last tells the optional listener. Repeating the current value does
 * nothing, so the listener hears only real changes. Both Checkable methods run through setChecked.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a checked state: it shows it (state_checked drawables), hands it to its
 * checkable children and reports changes to its listener.
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable
{
    /**
     * Called after the children and the drawable state already show the new value.
     */
    public interface OnCheckedChangeListener
    {
        void onCheckedChanged( CheckedLinearLayout layout, boolean isChecked );
    }

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;
    /**
     * Null means nobody is told about changes.
     */
    private OnCheckedChangeListener listener;

    public CheckedLinearLayout( Context context )
    {
        super( context );
    }

    public CheckedLinearLayout( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public void setOnCheckedChangeListener( OnCheckedChangeListener listener )
    {
        this.listener = listener;
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void setChecked( boolean checked )
    {
        // The early return keeps the listener to real changes. For example, setChecked(true) twice
        // in a row calls it once.
        if ( this.checked == checked )
        {
            return;
        }
        this.checked = checked;
        // The children are updated before the listener runs, so the listener sees them in the new
        // state.
        setCheckedChildren( this, checked );
        refreshDrawableState();
        if ( listener != null )
        {
            listener.onCheckedChanged( this, checked );
        }
    }

    @Override
    public void toggle()
    {
        setChecked( !checked );
    }

    @Override
    protected int[] onCreateDrawableState( int extraSpace )
    {
        // The extra slot leaves room for state_checked when it is merged below.
        int[] state = super.onCreateDrawableState( extraSpace + 1 );
        if ( checked )
        {
            mergeDrawableStates( state, CHECKED_STATE_SET );
        }
        return state;
    }

    private static void setCheckedChildren( ViewGroup group, boolean checked )
    {
        for ( int i = 0; i < group.getChildCount(); i++ )
        {
            View child = group.getChildAt( i );
            // A checkable child takes the state itself, and its own children are not visited here.
            // A nested CheckedLinearLayout passes it on through its own setChecked.
            if ( child instanceof Checkable )
            {
                ( (Checkable) child ).setChecked( checked );
            }
            else if ( child instanceof ViewGroup )
            {
                // Recursion through plain groups reaches checkable views nested at any depth.
                setCheckedChildren( (ViewGroup) child, checked );
            }
        }
    }
}
