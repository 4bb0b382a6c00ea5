package com.zalrano.hydrocoach.ui.intake;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.intake.tasks.CupColorListener;
import app.intake.tasks.ViewClickListener;

/**
 * A row of colour swatches for a cup. The last swatch ("more") asks the listener for more colours;
 * showAllColors() then offers the whole palette.
 */
public class CupColorPicker extends LinearLayout implements View.OnClickListener
{
    public static final int[] BASIC_COLORS = { 0xFF0076FF, 0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFFF44336, 0xFF795548 };
    public static final int[] ALL_COLORS = { 0xFF0076FF, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722,
            0xFF795548, 0xFF9E9E9E, 0xFF607D8B };

    public CupColorListener listener;
    /** Told after a swatch was picked. */
    public View.OnClickListener swatchListener;
    public int selectedColor = BASIC_COLORS[0];
    public int[] colors = BASIC_COLORS;

    public CupColorPicker( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setOrientation( HORIZONTAL );
        bind();
    }

    public int getSelectedColor()
    {
        return selectedColor;
    }

    public void setSelectedColor( int color )
    {
        selectedColor = color;
        bind();
    }

    public void showAllColors()
    {
        colors = ALL_COLORS;
        bind();
    }

    private void bind()
    {
        removeAllViews();
        int size = (int) ( 32 * getResources().getDisplayMetrics().density );
        for ( int color : colors )
        {
            View swatch = new View( getContext() );
            GradientDrawable circle = new GradientDrawable();
            circle.setShape( GradientDrawable.OVAL );
            circle.setColor( color );
            circle.setStroke( color == selectedColor ? size / 8 : 0, 0xFF000000 );
            swatch.setBackground( circle );
            swatch.setTag( color );
            swatch.setOnClickListener( this );
            addView( swatch, new LayoutParams( size, size ) );
        }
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
        setSelectedColor( (Integer) view.getTag() );
        if ( swatchListener != null )
        {
            swatchListener.onClick( view );
        }
    }
}
