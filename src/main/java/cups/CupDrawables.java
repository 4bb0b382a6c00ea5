package cups;

import com.zalrano.hydrocoach.R;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;

import java.util.Locale;

import app.units.UnitType;
import model.CupType;

/**
 * Cup images: an empty cup with the drink inside, clipped from the bottom by the drawable level,
 * so the fill follows the amount in the cup.
 */
public final class CupDrawables
{
    /** The cup images are pinned in res/values/public_drinks.xml: theme by theme, cup types in catalogue order. */
    private static final int FIRST_CUP_IMAGE = R.drawable.cup_preview_10_1010;

    private CupDrawables()
    {
    }

    /**
     * The image of a cup of a theme; a theme id or cup type id the catalogue does not know gives the
     * default cup. Outer (empty cup) and inner (the drink) share the image.
     */
    public static int getCupResource( int cupThemeId, int cupTypeId, boolean inner )
    {
        CupCatalog catalog = CupCatalog.getInstance();
        int themeIndex = catalog.getThemes().indexOf( catalog.themesById.get( cupThemeId ) );
        int typeIndex = -1;
        for ( int i = 0; i < catalog.cupTypes.length; i++ )
        {
            if ( catalog.cupTypes[i].id == cupTypeId % 10000 )
            {
                typeIndex = i;
            }
        }
        if ( themeIndex < 0 || typeIndex < 0 )
        {
            return getCupResource( CupCatalog.DEFAULT_CUP_THEME_ID, CupCatalog.DEFAULT_CUP_TYPE_ID, inner );
        }
        return FIRST_CUP_IMAGE + themeIndex * catalog.cupTypes.length + typeIndex;
    }

    public static Drawable getCupDrawable( Context context, CupSize cupSize, UnitType unit, boolean setDrawableLevel, boolean isCupView )
    {
        int themeId = CupSize.getCupThemeIdSafely( cupSize );
        int typeId = CupSize.getCupTypeIdSafely( cupSize, unit );
        return createCupDrawable( context, getCupResource( themeId, typeId, false ), getCupResource( themeId, typeId, true ), unit, typeId,
                CupSize.getMaxAmountSafely( cupSize, unit ), CupSize.getAmountOrFallback( cupSize, 0 ), setDrawableLevel,
                CupSize.getColorSafely( cupSize ), isCupView );
    }

    public static Drawable createCupDrawable( Context context, UnitType unit, int cupThemeId, int cupTypeId, long maxAmount, long amount, int color )
    {
        return createCupDrawable( context, getCupResource( cupThemeId, cupTypeId, false ), getCupResource( cupThemeId, cupTypeId, true ), unit,
                cupTypeId, maxAmount, amount, true, color, true );
    }

    public static Drawable createCupDrawable( Context context, int outerRes, int innerRes, UnitType unit, int cupTypeId, long maxAmount,
                                              long amount, boolean setDrawableLevel, int color, boolean isCupView )
    {
        Drawable outer = ContextCompat.getDrawable( context, outerRes ).mutate();
        // the empty cup is the image faded, the drink the image in the cup's colour
        outer.setAlpha( 70 );
        Drawable inner = ContextCompat.getDrawable( context, innerRes ).mutate();
        inner.setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
        LayerDrawable result = new LayerDrawable( new Drawable[] { outer, new ClipDrawable( inner, Gravity.BOTTOM, ClipDrawable.VERTICAL ) } );
        if ( setDrawableLevel )
        {
            CupType cupType = CupCatalog.getInstance().findCupDisplay( cupTypeId, unit, amount );
            result.setLevel( getImageLevel( cupType.minLevel, cupType.maxLevel, maxAmount, amount ) );
        }
        return result;
    }

    /**
     * 0 for an empty cup, 10000 for a full one, else the fill between the cup's clip levels.
     */
    public static int getImageLevel( int minLevel, int maxLevel, long maxAmount, long amount )
    {
        if ( amount <= 0 )
        {
            return 0;
        }
        if ( amount >= maxAmount )
        {
            return 10000;
        }
        return Math.round( minLevel + ( (float) maxLevel - minLevel ) / maxAmount * amount );
    }

    public static String toHexColor( int color )
    {
        return String.format( Locale.US, "#%06X", color & 0xFFFFFF );
    }
}
