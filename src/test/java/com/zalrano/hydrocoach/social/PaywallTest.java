/*
 * Opens the pro screens, SubscribeActivity and OneShotSaleActivity, and presses their buy, restore
 * and offer controls while the billing client reports no billing service. Each failed attempt is
 * checked through the latest toast, reset between attempts, and the pro flag of the tracker's
 * UserData stays off throughout.
 */
package com.zalrano.hydrocoach.social;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.billing.ProFeature;
import app.diary.DiaryPagerFragment;
import app.diary.DiaryFragment;
import app.runtime.AppConfig;

/** The pro screens: the served billing client finds no store on this device, so nothing can be bought or restored. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    static String latestToast() {
        // Returns the text of the most recently shown toast, as recorded by Robolectric.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theUpgradeItemShowsThePlansAndABuyOrRestoreEndsUnavailableWithTheUserUnpaid() {
        MainActivity main = startWithIntroAndGoalDone();
        // Drawer item 60 exists before and after the paywall, and selecting it starts
        // SubscribeActivity.
        assertTrue(main.drawer.getDrawerItem(60) != null);
        main.drawer.setSelection(60, true);
        idle();
        Intent intent = nextStarted(SubscribeActivity.class);
        SubscribeActivity paywall = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        idle();

        assertTrue(paywall.binding.monthlyOption.isShown());
        assertTrue(paywall.binding.yearlyOption.isShown());
        assertTrue(paywall.binding.lifetimeOption.isShown());
        // Yearly is checked when the screen opens; picking lifetime sets selectedPlan and leaves
        // yearly unchecked.
        assertTrue(paywall.binding.yearlyOption.isChecked());
        paywall.binding.lifetimeOption.performClick();
        assertEquals(ProFeature.LIFETIME, paywall.selectedPlan);
        assertFalse(paywall.binding.yearlyOption.isChecked());

        // Verbose BillingClient logs are turned on so ShadowLog keeps the library's message
        // checked below.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        paywall.binding.subscribeButton.performClick();
        idle();
        assertEquals(paywall.getString(R.string.pro_billing_unavailable), latestToast());
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> "Billing service unavailable on device.".equals(log.msg)));
        // The button is enabled again after the failure, so the user can retry.
        assertTrue(paywall.binding.subscribeButton.isEnabled());

        // Resetting clears the earlier toast, so the restore assertion can't pass on the buy
        // attempt's toast.
        ShadowToast.reset();
        paywall.binding.restoreLayout.performClick();
        idle();
        assertEquals(paywall.getString(R.string.pro_billing_unavailable), latestToast());
        assertTrue(paywall.binding.restoreLayout.isEnabled());

        // None of the failed attempts marked the user as pro.
        assertFalse(UserData.getHasProFeatures(AppConfig.getTracker().userData));
        assertTrue(paywall.binding.closeButton.isShown());
        paywall.binding.closeButton.performClick();
        assertTrue(paywall.isFinishing());
        assertTrue(main.drawer.getDrawerItem(60) != null);
    }

    /** A pro lock of the diary: a day before yesterday is locked; its "get ad-free" button opens the paywall. */
    @Test
    public void theLockedDaysProLockOpensThePaywall() {
        MainActivity main = startWithIntroAndGoalDone();
        DiaryFragment diary = (DiaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Moves two pages back from the current diary page without animation; that page shows the
        // ad-free lock.
        diary.viewPager.setCurrentItem(diary.viewPager.getCurrentItem() - 2, false);
        idle();
        View lock = ((DiaryPagerFragment) diary.getCurrentPage()).getView().findViewById(R.id.emptyGetAdFreeButton);
        assertTrue(lock.isShown());
        lock.performClick();
        idle();
        // Only the next started activity is checked; the paywall itself is not built here.
        nextStarted(SubscribeActivity.class);
    }

    @Test
    public void theOneShotSaleEndsUnavailableToo() {
        MainActivity main = startWithIntroAndGoalDone();
        // The sale screen is built directly from an explicit intent, not reached through the app's
        // own navigation.
        OneShotSaleActivity sale = Robolectric.buildActivity(OneShotSaleActivity.class,
                new Intent(main, OneShotSaleActivity.class)).setup().get();
        idle();

        sale.binding.continueButton.performClick();
        idle();
        assertEquals(sale.getString(R.string.pro_billing_unavailable), latestToast());
        assertTrue(sale.binding.continueButton.isEnabled());

        ShadowToast.reset();
        // The offer area ends in the same unavailable-billing toast as the continue button.
        sale.binding.offerLayout.performClick();
        idle();
        assertEquals(sale.getString(R.string.pro_billing_unavailable), latestToast());
        assertFalse(UserData.getHasProFeatures(AppConfig.getTracker().userData));
    }
}
