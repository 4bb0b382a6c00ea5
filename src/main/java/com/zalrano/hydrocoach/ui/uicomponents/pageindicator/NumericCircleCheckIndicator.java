package com.zalrano.hydrocoach.ui.uicomponents.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Numbered circles for the pages of a pager, one line between two circles (labels at even child
 * indices). The current page is highlighted; pages in checkedItems keep a check style. The state
 * that PageSelectListener (kind 1) restyles; no screen of the first commit places it.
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
}
