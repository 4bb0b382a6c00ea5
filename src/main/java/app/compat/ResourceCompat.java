/*
 * Turns colour and drawable resource ids into values through the AndroidX compat helpers, so
 * callers need no platform-version checks of their own.
 */
package app.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * Colours and drawables of the app's resources, in the context's theme.
 */
public final class ResourceCompat
{
    public static int getColor( Context context, int colorRes )
    {
        return ContextCompat.getColor( context, colorRes );
    }

    public static Drawable getDrawable( Context context, int drawableRes )
    {
        // AppCompatResources can also load vector drawables on older platform versions that lack
        // native vector support.
        return AppCompatResources.getDrawable( context, drawableRes );
    }
}
