/*
 * Keeps a checked flag on an image view and shows it through the drawable state, so state-list
 * drawables and tints can react to state_checked. setChecked redraws only on a real change, toggle
 * goes through setChecked, and onCreateDrawableState adds the checked state whenever the flag is
 * set.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that can be checked; the checked state selects its drawable state.
 */
public class CheckedImageView extends AppCompatImageView implements Checkable
{
    /**
     * Merged into the drawable state while checked.
     */
    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };
    private boolean checked = false;

    public CheckedImageView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    public void setChecked( boolean checked )
    {
        // An unchanged value skips the redraw.
        if ( this.checked != checked ) {
            this.checked = checked;
            // Makes the view call onCreateDrawableState again, so the new flag reaches the
            // drawable.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void toggle()
    {
        setChecked( !checked );
    }

    @Override
    public int[] onCreateDrawableState( int extraSpace )
    {
        // Asks for one slot more than the caller needs, so mergeDrawableStates has room for
        // state_checked.
        int[] state = super.onCreateDrawableState( extraSpace + 1 );
        if ( checked ) {
            mergeDrawableStates( state, CHECKED_STATE );
        }
        return state;
    }
}
