/*
 * Holds the fixed cup types and the cup themes in one lazily built shared instance, with each also
 * indexed by id. Every type's default maximum is kept in two units, metric and US, on a scale of a
 * million per millilitre. findCupDisplay resolves a cup id in three steps: the base type of the
 * id, then a type that fits the amount, then the default cup. The order of the type array and of
 * the theme list decides page order and is used to index the cup images in CupDrawables.
 */
package cups;

import android.util.SparseArray;

import app.units.UnitType;
import app.billing.ProFeature;
import model.CupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cup catalogue: every cup shape (the same in each theme) and the themes in page order. Cup
 * type 3050 of the basic theme 10 is the default cup.
 */
public final class CupCatalog
{
    public static final int DEFAULT_CUP_THEME_ID = 10;
    public static final int DEFAULT_CUP_TYPE_ID = 3050;

    /**
     * One millilitre in the scale of stored amounts. FL_OZ is one US fluid ounce, about 29.57 ml,
     * on the same scale.
     */
    private static final long ML = 1000000L;
    private static final long FL_OZ = 29573529L;

    /**
     * Built on the first getInstance call.
     */
    private static CupCatalog instance;

    /**
     * CupDrawables computes image resources from each type's index here, so reordering or
     * inserting types changes which image each type shows.
     */
    public final CupType[] cupTypes;
    public final SparseArray<CupType> cupTypesById = new SparseArray<>();
    public final SparseArray<CupTheme> themesById = new SparseArray<>();
    private final List<CupTheme> themes;

    private CupCatalog()
    {
        cupTypes = new CupType[] {
                type( 1010, 10, 1 ), type( 1020, 50, 2 ),
                type( 2010, 250, 8 ), type( 2020, 330, 12 ), type( 2030, 400, 14 ), type( 2040, 500, 16 ),
                type( 2050, 750, 24 ), type( 2060, 1000, 32 ),
                type( 3010, 150, 5 ), type( 3030, 200, 7 ), type( 3040, 250, 8 ), type( 3050, 330, 12 ),
                type( 3060, 400, 14 ),
                type( 4010, 300, 10 ), type( 4020, 400, 14 ),
                type( 6010, 1000, 32 ), type( 6020, 1500, 50 ), type( 6030, 2000, 64 ),
                type( 7010, 3000, 100 ),
                type( 8010, 5000, 160 ), type( 8020, 10000, 330 ) };
        // A duplicate id would overwrite the earlier entry in the lookup.
        for ( CupType cupType : cupTypes )
        {
            cupTypesById.put( cupType.id, cupType );
        }
        // getThemes hands out this list itself, so a caller's changes would alter the catalogue.
        themes = new ArrayList<>( Arrays.asList(
                new CupTheme( 10, "Basic", null ),
                new CupTheme( 20, "Bubble", ProFeature.CUP_THEME_BUBBLE ),
                new CupTheme( 30, "Crunch", ProFeature.CUP_THEME_CRUNCH ),
                new CupTheme( 40, "Pinki", ProFeature.CUP_THEME_PINKI ) ) );
        for ( CupTheme theme : themes )
        {
            themesById.put( theme.id, theme );
        }
    }

    private static CupType type( int id, long maxMl, long maxFlOz )
    {
        // Every type clips between levels 1000 and 9000. For example, type(3050, 330, 12) stores
        // 330,000,000 for metric and 12 × 29,573,529 = 354,882,348 for US.
        return new CupType( id, 1000, 9000, maxMl * ML, maxFlOz * FL_OZ );
    }

    public static synchronized CupCatalog getInstance()
    {
        // The method is synchronized, so concurrent first calls build only one catalogue.
        if ( instance == null )
        {
            instance = new CupCatalog();
        }
        return instance;
    }

    public List<CupTheme> getThemes()
    {
        return themes;
    }

    /**
     * The cup type of this id (a themed id such as 201010 counts as 1010); else the type that fits
     * the amount; else the default cup. Never null.
     */
    public CupType findCupDisplay( int cupTypeId, UnitType unit, Long amount )
    {
        // The remainder strips a theme prefix: 201010 % 10000 = 1010, while a plain 3050 stays
        // 3050.
        CupType cupType = cupTypesById.get( cupTypeId % 10000 );
        if ( cupType == null && amount != null )
        {
            // Only an unknown id with a given amount falls back to a search by amount.
            cupType = cupTypesById.get( CupType.findCupTypeForAmount( amount, unit, DEFAULT_CUP_THEME_ID, DEFAULT_CUP_TYPE_ID ) );
        }
        // Falls back to the default type 3050, which the array contains.
        return cupType != null ? cupType : cupTypesById.get( DEFAULT_CUP_TYPE_ID );
    }

    public static long getDefaultMaxAmount( int cupTypeId, UnitType unit )
    {
        // Passing a null amount skips the search by amount, so an unknown id gives the default
        // cup.
        CupType cupType = getInstance().findCupDisplay( cupTypeId, unit, null );
        // US reads the fluid-ounce default; any other unit reads the metric one.
        return unit == UnitType.US ? cupType.defaultMaxAmountUs : cupType.defaultMaxAmountMetro;
    }
}
