/*
 * Renders a horizontal row of circular colour swatches, one for each entry of the current palette.
 * The row's children are rebuilt from scratch whenever the selection or the palette changes. A tap
 * reads the colour back from the swatch's tag and makes it the selection, which redraws the row,
 * and then hands the view on to swatchListener. The "+" cell is added only while the basic palette
 * is in use, so it is gone after showAllColors.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.hydrocoach.share.utils.intake.CupColors;

import app.intake.tasks.CupColorListener;
import app.intake.tasks.ViewClickListener;

/**
 * A row of colour swatches for a cup. The last swatch ("more") asks the listener for more colours;
 * showAllColors() then offers the whole palette.
 */
public class CupColorPicker extends LinearLayout implements View.OnClickListener
{
    /**
     * Six entries; the first is the default selectedColor and is also the first entry of
     * ALL_COLORS.
     */
    public static final int[] BASIC_COLORS = { 0xFF0076FF, CupColors.BLUE_500, CupColors.GREEN_500,
            CupColors.ORANGE_500, CupColors.RED_500, CupColors.BROWN_500 };
    public static final int[] ALL_COLORS = { 0xFF0076FF, CupColors.RED_500, CupColors.PINK_500, CupColors.PURPLE_500,
            CupColors.DEEP_PURPLE_500, CupColors.INDIGO_500, CupColors.BLUE_500, CupColors.LIGHT_BLUE_500,
            CupColors.CYAN_500, CupColors.TEAL_500, CupColors.GREEN_500, CupColors.LIGHT_GREEN_500, CupColors.LIME_500,
            CupColors.YELLOW_500, CupColors.AMBER_500, CupColors.ORANGE_500, CupColors.DEEP_ORANGE_500,
            CupColors.BROWN_500, CupColors.GREY_500, CupColors.BLUE_GREY_500 };

    public CupColorListener listener;
    /** Told after a swatch was picked. */
    public View.OnClickListener swatchListener;
    /**
     * Starting at the first basic colour means one swatch is outlined from the start; a colour
     * missing from the current palette leaves every swatch without a ring.
     */
    public int selectedColor = BASIC_COLORS[0];
    /**
     * bind compares this by reference, so assigning a different array with the same values would
     * drop the "+" cell.
     */
    public int[] colors = BASIC_COLORS;

    public CupColorPicker( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setOrientation( HORIZONTAL );
        // Filling the row in the constructor means it has content before its first layout.
        bind();
    }

    public int getSelectedColor()
    {
        return selectedColor;
    }

    public void setSelectedColor( int color )
    {
        selectedColor = color;
        // Rebuilding moves the outline to the swatch with the new colour.
        bind();
    }

    public void showAllColors()
    {
        colors = ALL_COLORS;
        bind();
    }

    private void bind()
    {
        // Clearing first matters, or each rebind would append another full row.
        removeAllViews();
        // 32 dp in pixels; at density 2.0 this gives 64 px swatches and an 8 px ring.
        int size = (int) ( 32 * getResources().getDisplayMetrics().density );
        for ( int color : colors )
        {
            View swatch = new View( getContext() );
            GradientDrawable circle = new GradientDrawable();
            circle.setShape( GradientDrawable.OVAL );
            circle.setColor( color );
            // Only swatches equal to selectedColor get a black ring, one eighth of the swatch size
            // thick; the rest get width zero.
            circle.setStroke( color == selectedColor ? size / 8 : 0, 0xFF000000 );
            swatch.setBackground( circle );
            // The tag boxes the colour as an Integer, and onClick unboxes it.
            swatch.setTag( color );
            swatch.setOnClickListener( this );
            addView( swatch, new LayoutParams( size, size ) );
        }
        // Identity check: true only while colors still points at BASIC_COLORS itself.
        if ( colors == BASIC_COLORS )
        {
            TextView more = new TextView( getContext() );
            more.setText( "+" );
            more.setGravity( Gravity.CENTER );
            more.setOnClickListener( new ViewClickListener( this, 0 ) );
            addView( more, new LayoutParams( size, size ) );
        }
    }

    @Override
    public void onClick( View view )
    {
        // The selection is stored and the row rebuilt before swatchListener runs, so
        // getSelectedColor already returns the new colour there; the view handed on has by then
        // been removed from this row.
        setSelectedColor( (Integer) view.getTag() );
        if ( swatchListener != null )
        {
            swatchListener.onClick( view );
        }
    }
}
