/*
 * Handles clicks for many screens in one class: kind chooses both the action and the type that
 * target is cast to, from the color picker and cup screens to the drawer, account and first-sync
 * screens. Each case is a single call or a short guarded sequence on its target.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.R;

import android.view.View;
import android.widget.Toast;

import app.analytics.AnalyticsTracker;
import forms.InputForm;
import panels.RefreshPanel;
import app.team.TeamFragment;

import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.intake.CupColorPicker;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

public final class ViewClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // A picker without a listener ignores the click.
                CupColorListener b = ((CupColorPicker) target).listener;
                if (b != null) {
                    b.onMoreColorsClicked(view);
                }
                break;
            case 1:
                final CupsActivity a = (CupsActivity) target;
                // The request code here is 1049, while kind 4 uses 1045.
                a.startActivityForResult(
                    SubscribeActivity.createIntent(a, 1, 18),
                    1049);
                break;
            case 2:
                ((FactorChooserDialog) target).applyTypedValue();
                break;
            case 3:
                final IntakeActivity ia = (IntakeActivity) target;
                // The refresh only runs when a refreshController exists, and refreshTime and
                // refreshed are reset before refresh(3) is called.
                if (ia.refreshController != null) {
                    ia.refreshTime = -5364666000000L;
                    ia.refreshed = false;
                    ia.refreshController.refresh(3);
                }
                break;
            case 4:
                final StatisticActivity sa = (StatisticActivity) target;
                // The second code follows chartType: 20 gives 27, 30 gives 28, and any other value
                // gives 29. The upgrade hint is dismissed after the subscription screen is
                // started.
                sa.startActivityForResult(SubscribeActivity.createIntent(sa,
                    3, sa.chartType == 20 ?
                        27 :
                        (sa.chartType == 30 ?
                            28 :
                            29)),
                    1045);
                sa.dismissUpgradeHint();
                break;
            case 5:
                ((TeamFragment) target).copyTeamLink();
                break;
            case 6:
                ((RefreshPanel) target).refresh();
                break;
            case 7:
                ((InputForm) target).input.setError(null);
                break;
            case 8:
                final MainActivity ma = (MainActivity) target;
                if (ma.drawer != null) {
                    // The drawer toggles only when there is no active diary or
                    // showAdIfNeeded(true) returns false.
                    boolean intercepted = false;
                    if (ma.activeDiary != null) {
                        intercepted = ma.activeDiary.showAdIfNeeded(true);
                    }
                    if (!intercepted) {
                        // An open drawer is closed, a closed one opened.
                        if (ma.drawer.isDrawerOpen()) {
                            ma.drawer.closeDrawer();
                        } else {
                            ma.drawer.openDrawer();
                        }
                    }
                }
                break;
            case 9:
                final AccountActivity aa = (AccountActivity) target;
                aa.votedChangeProfileImage = true;
                AnalyticsTracker.get(view.getContext()).logEvent("voted_change_profile_img", null);
                Toast.makeText(view.getContext(),
                    R.string.account_vote_thanks, Toast.LENGTH_LONG).show();
                break;
            // Any kind above 9 is treated as an InitialSyncActivity and starts its sync.
            default:
                final InitialSyncActivity is = (InitialSyncActivity) target;
                is.startSync();
                break;
        }
    }
}
