/*
 * One listener class serves every button and plan option of the subscribe screen, and kind picks
 * the action. The buy and restore actions set a flag on the target and call updateVisibility
 * before PurchaseFlow.start, and the callback passed to it clears the flag and redraws again.
 */
package listeners;

import android.view.View;

import app.billing.PurchaseFlow;

import com.google.common.util.concurrent.v_2;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedLinearLayout;

import app.billing.ProFeature;

/**
 * The actions of the subscribe screen (target), by kind: 0 buy the selected plan, 1 a plan
 * option was tapped (it gets checked), 2 restore purchases, 3 terms, 4 privacy policy, 5 close,
 * 6 a plan option got checked (it becomes the selected plan).
 */
public final class ActivityClickListener implements View.OnClickListener, CheckedLinearLayout.OnCheckedChangeListener
{
    public final SubscribeActivity target;
    public final int kind;

    public ActivityClickListener( SubscribeActivity target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick( View view )
    {
        SubscribeActivity activity = target;
        switch ( kind )
        {
            case 0:
                // The flag is set and the screen redrawn before the flow starts; the lambda undoes
                // both when PurchaseFlow runs it.
                activity.purchaseInProgress = true;
                activity.updateVisibility();
                PurchaseFlow.start( activity, activity.selectedPlan, () ->
                {
                    activity.purchaseInProgress = false;
                    activity.updateVisibility();
                } );
                return;
            case 1:
                ( (CheckedLinearLayout) view ).setChecked( true );
                return;
            case 2:
                // Restore raises hasSubscription for the flow's run and passes null in place of a
                // plan; its callback lowers it.
                activity.hasSubscription = true;
                activity.updateVisibility();
                PurchaseFlow.start( activity, null, () ->
                {
                    activity.hasSubscription = false;
                    activity.updateVisibility();
                } );
                return;
            case 3:
                v_2.C( activity, "https://app.example/terms-of-service" );
                return;
            case 4:
                v_2.C( activity, "https://app.example/privacy-policy" );
                return;
            // Every kind outside 0 to 4 goes back through onBackPressed.
            default:
                activity.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged( CheckedLinearLayout layout, boolean isChecked )
    {
        // An unchecked layout is ignored, so the option losing its check sets no plan.
        if ( !isChecked )
        {
            return;
        }
        // A layout that is neither the monthly nor the yearly option counts as lifetime.
        ProFeature plan = layout == target.binding.monthlyOption ? ProFeature.MONTHLY
                : layout == target.binding.yearlyOption ? ProFeature.YEARLY : ProFeature.LIFETIME;
        // Checking the already selected plan again skips setSubscriptionType.
        if ( plan != target.selectedPlan )
        {
            target.setSubscriptionType( plan );
        }
    }
}
