/*
 * Handles a click on the one-shot sale screen by kind. Purchase and restore set a progress flag,
 * refresh the views and start PurchaseFlow, whose callback clears the flag and refreshes again.
 * Kinds 2 and 3 pass a page address to v_2.C, and any other kind goes back.
 */
package sale;

import android.view.View;

import app.billing.ProFeature;
import app.billing.PurchaseFlow;

import com.google.common.util.concurrent.v_2;
import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;

/**
 * The actions of the one-shot sale screen (target), by kind: 0 buy the sale's product, 1 restore
 * purchases (the offer row), 2 terms, 3 privacy policy, 4 close.
 */
public final class ClickListener implements View.OnClickListener
{
    public final OneShotSaleActivity target;
    public final int kind;

    public ClickListener( OneShotSaleActivity target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick( View view )
    {
        OneShotSaleActivity activity = target;
        switch ( kind )
        {
            case 0:
                // The flag is set and the views refreshed before the flow starts, so updateViews
                // shows the pending purchase until the callback resets it.
                activity.purchaseInProgress = true;
                activity.updateViews();
                // Falls back to the lifetime product when no sale is loaded; for example, a null
                // oneShotSale buys ProFeature.LIFETIME.
                PurchaseFlow.start( activity, activity.oneShotSale != null ? activity.oneShotSale.getSku() : ProFeature.LIFETIME, () ->
                {
                    activity.purchaseInProgress = false;
                    activity.updateViews();
                } );
                return;
            case 1:
                activity.restoreInProgress = true;
                activity.updateViews();
                // Restore passes a null product to the same flow and uses its own progress flag.
                PurchaseFlow.start( activity, null, () ->
                {
                    activity.restoreInProgress = false;
                    activity.updateViews();
                } );
                return;
            case 2:
                v_2.C( activity, "https://app.example/terms-of-service" );
                return;
            case 3:
                v_2.C( activity, "https://app.example/privacy-policy" );
                return;
            // Kind 4, and any kind not handled above, leaves through onBackPressed.
            default:
                activity.onBackPressed();
        }
    }
}
