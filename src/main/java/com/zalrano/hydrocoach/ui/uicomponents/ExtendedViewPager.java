package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.handler.SwitchHandler;
import app.transform.VerticalTransformListener;

/**
 * A ViewPager whose swiping can be locked. With a vertical transform listener it pages
 * vertically (the pages of a diary day): touches are mirrored and the pages slide up and down.
 */
public class ExtendedViewPager extends ViewPager
{
    /**
     * Swiping locked until the diary has loaded its day.
     */
    public boolean swipeLocked = false;
    /**
     * Swiping locked by the day page.
     */
    public boolean scrollLocked = false;
    /**
     * Today's page ended: the diary refreshes once the data are reloaded.
     */
    public boolean pendingRefresh = false;
    public VerticalTransformListener transformListener = null;
    public boolean lockScrollDownForLastItem = false;
    private float downY;

    public ExtendedViewPager( Context context )
    {
        super( context );
    }

    public ExtendedViewPager( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public void setVerticalTransformListener( VerticalTransformListener listener )
    {
        this.transformListener = listener;
        setOverScrollMode( View.OVER_SCROLL_NEVER );
        setPageTransformer( true, new SwitchHandler( this, 25 ) );
    }

    public void setLockScrollDownForLastItem( boolean lock )
    {
        this.lockScrollDownForLastItem = lock;
    }

    private boolean isVertical()
    {
        return transformListener != null;
    }

    /**
     * Mirrors a touch at the diagonal, so that a vertical move pages like a horizontal one.
     */
    private MotionEvent swapXY( MotionEvent ev )
    {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation( ( ev.getY() / height ) * width, ( ev.getX() / width ) * height );
        return ev;
    }

    /**
     * Whether a shown view inside can scroll that way (1 down, -1 up), such as a page's list.
     */
    private boolean canChildScroll( View view, int direction )
    {
        if ( view != this && view.isShown() && view.getGlobalVisibleRect( new Rect() ) && view.canScrollVertically( direction ) ) {
            return true;
        }
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup) view;
            for ( int i = 0; i < group.getChildCount(); i++ ) {
                if ( canChildScroll( group.getChildAt( i ), direction ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
    {
        if ( swipeLocked || scrollLocked ) {
            return false;
        }
        if ( !isVertical() ) {
            return super.onInterceptTouchEvent( ev );
        }
        // a vertical move that the page's own content can follow stays with the content
        if ( ev.getActionMasked() == MotionEvent.ACTION_DOWN ) {
            downY = ev.getY();
        } else if ( ev.getActionMasked() == MotionEvent.ACTION_MOVE ) {
            float dy = ev.getY() - downY;
            boolean lastItem = getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
            if ( dy < 0 && ( ( lockScrollDownForLastItem && lastItem ) || canChildScroll( this, 1 ) ) ) {
                return false;
            }
            if ( dy > 0 && canChildScroll( this, -1 ) ) {
                return false;
            }
        }
        boolean intercepted = super.onInterceptTouchEvent( swapXY( ev ) );
        swapXY( ev );
        return intercepted;
    }

    /**
     * A vertical pager does not page sideways, so an outer horizontal pager takes sideways moves.
     */
    @Override
    public boolean canScrollHorizontally( int direction )
    {
        return !isVertical() && super.canScrollHorizontally( direction );
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev )
    {
        if ( swipeLocked || scrollLocked ) {
            return false;
        }
        if ( !isVertical() ) {
            return super.onTouchEvent( ev );
        }
        return super.onTouchEvent( swapXY( ev ) );
    }

}
