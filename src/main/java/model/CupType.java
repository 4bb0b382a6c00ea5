package model;

import app.units.UnitType;

import cups.CupCatalog;

/**
 * One cup shape of the catalogue (the same in every theme). The image of a cup is clipped from the
 * bottom between minLevel (empty) and maxLevel (full), in drawable levels (0..10000). Amounts are
 * nanoliters; the defaults give a full cup of this shape.
 */
public final class CupType
{
    public final int id;
    public final int minLevel;
    public final int maxLevel;
    public final long defaultMaxAmountMetro;
    public final long defaultMaxAmountUs;

    public CupType( int id, int minLevel, int maxLevel, long defaultMaxAmountMetro, long defaultMaxAmountUs )
    {
        this.id = id;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.defaultMaxAmountMetro = defaultMaxAmountMetro;
        this.defaultMaxAmountUs = defaultMaxAmountUs;
    }

    /**
     * The cup type id as the given theme names it: the basic theme uses the plain id, the other
     * themes the theme id times 10000 plus it (20 and 1010 give 201010). An id or theme the
     * catalogue does not know gives the fallback.
     */
    public static int getThemedCupTypeId( int cupTypeId, int cupThemeId, int fallback )
    {
        CupCatalog catalog = CupCatalog.getInstance();
        if ( catalog.cupTypesById.get( cupTypeId % 10000 ) == null || catalog.themesById.get( cupThemeId ) == null )
        {
            return fallback;
        }
        return cupThemeId == CupCatalog.DEFAULT_CUP_THEME_ID ? cupTypeId % 10000 : cupThemeId * 10000 + cupTypeId % 10000;
    }

    /**
     * The smallest basic cup that holds the amount (nanoliters), named by the theme; an amount
     * above the largest cup gives the fallback. US cups are measured by their US sizes (12, 16, 80
     * fl oz ...), metric ones by 330 ml, 500 ml, 2 l, 10 l.
     */
    public static int findCupTypeForAmount( long amount, UnitType unit, int cupThemeId, int fallback )
    {
        long ml = amount / 1000000L;
        int cupTypeId;
        if ( unit == UnitType.US )
        {
            cupTypeId = ml <= 30 ? 1010 : ml <= 355 ? 3050 : ml <= 473 ? 2040 : ml <= 2366 ? 6030 : ml <= 30000 ? 8020 : -1;
        }
        else
        {
            cupTypeId = ml > 0 && ml <= 10 ? 1010 : ml <= 330 ? 3050 : ml <= 500 ? 2040 : ml <= 2000 ? 6030 : ml <= 10000 ? 8020 : -1;
        }
        return cupTypeId == -1 ? fallback : getThemedCupTypeId( cupTypeId, cupThemeId, fallback );
    }
}
