package com.google.common.util.concurrent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zalrano.hydrocoach.R;

/**
 * The app's static helpers that the build tool moved into this package (not part of guava): theme
 * colours and modes, the look of values that follow or do not follow the calculation, and
 * snackbars.
 */
public final class w_2
{
    /**
     * A colour of the theme (attr), or the colour resource when the theme has none.
     */
    public static int x( Context context, int attr, int colorRes )
    {
        TypedValue value = new TypedValue();
        if ( context.getTheme().resolveAttribute( attr, value, true ) ) {
            if ( value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT ) {
                return value.data;
            }
            if ( value.resourceId != 0 ) {
                return ContextCompat.getColor( context, value.resourceId );
            }
        }
        return ContextCompat.getColor( context, colorRes );
    }

    private static int themeColor( Context context, int attr )
    {
        TypedArray array = context.obtainStyledAttributes( new int[]{ attr } );
        try {
            return array.getColor( 0, 0 );
        } finally {
            array.recycle();
        }
    }

    /**
     * Whether the dark theme is showing.
     */
    public static boolean C( Context context )
    {
        return ( context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK )
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Applies a theme mode: 1 light, 2 dark, anything else follows the system.
     */
    public static void a( int mode )
    {
        AppCompatDelegate.setDefaultNightMode( mode == 1 ? AppCompatDelegate.MODE_NIGHT_NO
                : mode == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM );
    }

    /**
     * Tints the icons of a menu with the theme's control colour.
     */
    public static void d( Context context, Menu menu )
    {
        int color = themeColor( context, R.attr.colorControlNormal );
        for ( int i = 0; i < menu.size(); i++ ) {
            MenuItem item = menu.getItem( i );
            Drawable icon = item.getIcon();
            if ( icon != null ) {
                icon = icon.mutate();
                icon.setTint( color );
                item.setIcon( icon );
            }
        }
    }

    /**
     * Tints a toolbar's navigation and overflow icons with the theme's control colour.
     */
    public static void f( Activity activity, Toolbar toolbar )
    {
        int color = themeColor( activity, R.attr.colorControlNormal );
        Drawable navigation = toolbar.getNavigationIcon();
        if ( navigation != null ) {
            navigation.mutate().setTint( color );
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if ( overflow != null ) {
            overflow.mutate().setTint( color );
        }
    }

    // A value fixed by the user (not calculated) is shown in the hint colour; a calculated one in
    // the normal colours.

    public static void l( Context context, ImageView view )
    {
        view.setColorFilter( themeColor( context, android.R.attr.textColorHint ) );
    }

    public static void m( Context context, TextView view )
    {
        view.setTextColor( themeColor( context, android.R.attr.textColorHint ) );
    }

    public static void p( Context context, TextView view )
    {
        view.setTextColor( themeColor( context, android.R.attr.textColorPrimary ) );
    }

    public static void q( Context context, TextView view )
    {
        view.setTextColor( themeColor( context, android.R.attr.textColorSecondary ) );
    }

    public static void r( Context context, ImageView view )
    {
        view.clearColorFilter();
    }

    /**
     * A snackbar (not shown yet).
     */
    public static Snackbar F( View view, int text, int duration )
    {
        return Snackbar.make( view, text, duration );
    }

    public static Snackbar G( View view, CharSequence text, int duration )
    {
        return Snackbar.make( view, text, duration );
    }
}
