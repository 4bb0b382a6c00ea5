package com.zalrano.hydrocoach.ui.uicomponents.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.intake.tasks.PageSelectListener;

/**
 * Numbered circles for the pages of a pager, one line between two circles (labels at even child
 * indices). The current page is highlighted; pages in checkedItems keep a check style.
 */
public class NumericCircleCheckIndicator extends LinearLayout
{
    public ViewPager viewPager;
    public int selectedPosition = -1;
    public ArrayList<Integer> checkedItems = new ArrayList<>();

    public NumericCircleCheckIndicator( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setOrientation( HORIZONTAL );
        setGravity( Gravity.CENTER_VERTICAL );
    }

    public void setViewPager( ViewPager pager )
    {
        viewPager = pager;
        removeAllViews();
        int size = (int) ( 24 * getResources().getDisplayMetrics().density );
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for ( int i = 0; i < count; i++ )
        {
            if ( i > 0 )
            {
                View line = new View( getContext() );
                line.setBackgroundColor( 0x61000000 );
                addView( line, new LayoutParams( 0, 2, 1f ) );
            }
            TextView label = new TextView( getContext() );
            label.setGravity( Gravity.CENTER );
            label.setText( String.valueOf( i + 1 ) );
            label.setBackgroundResource( 2131232048 );
            label.setTextColor( getResources().getColor( 2131101315 ) );
            addView( label, new LayoutParams( size, size ) );
        }
        selectedPosition = -1;
        PageSelectListener listener = new PageSelectListener( this, 1 );
        pager.addOnPageChangeListener( listener );
        listener.onPageSelected( pager.getCurrentItem() );
    }
}
