package helpers;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import cups.CupTheme;

/**
 * Whether the user may use a cup theme: a theme without a pro feature always; a pro theme only
 * when the user data show pro, all themes, or that theme unlocked by a promo code.
 */
public final class CupAccess
{
    private CupAccess()
    {
    }

    public static boolean isAvailable( UserData userData, CupTheme theme )
    {
        return theme == null || theme.proFeature == null || UserData.getHasProFeatures( userData )
                || UserData.getHasAllThemes( userData ) || UserData.hasUnlockedPurchaseFromPromo( userData, theme.proFeature );
    }
}
