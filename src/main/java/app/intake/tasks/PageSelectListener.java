/*
 * Keeps a screen in step with a ViewPager's selected page, with kind choosing the action. Kind 0
 * updates a CupsActivity's chosen cup theme and its lock. Any other kind restyles the circles of a
 * NumericCircleCheckIndicator. target is cast to the type its kind expects, and the scroll
 * callbacks do nothing.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.R;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.intake.CupsActivity;
import com.zalrano.hydrocoach.ui.uicomponents.pageindicator.NumericCircleCheckIndicator;

import app.runtime.AppConfig;
import cups.CupCatalog;
import cups.CupTheme;
import helpers.CupAccess;

import java.util.Iterator;

import androidx.viewpager.widget.ViewPager;

public final class PageSelectListener implements ViewPager.OnPageChangeListener {

    public final int kind;
    public final KeyEvent.Callback target;

    public PageSelectListener(KeyEvent.Callback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int pos) {
        switch (kind) {
            // The lock is shown only while it is hidden and the theme is unavailable, and hidden
            // only while it is shown and the theme is available. So lockShown decides which call
            // runs, and repeat calls are skipped.
            case 0:
                ((CupsActivity) target).selectedCup = (CupTheme) CupCatalog.getInstance().getThemes().get(pos);
                if (!((CupsActivity) target).lockShown && !CupAccess.isAvailable(AppConfig.getTracker().userData, ((CupsActivity) target).selectedCup)) {
                    ((CupsActivity) target).showLock();
                } else if (((CupsActivity) target).lockShown && CupAccess.isAvailable(AppConfig.getTracker().userData, ((CupsActivity) target).selectedCup)) {
                    ((CupsActivity) target).hideLock();
                }
                break;
            default:
                final NumericCircleCheckIndicator is = ((NumericCircleCheckIndicator) target);
                // With no adapter or no pages, nothing is restyled and selectedPosition stays as
                // it was.
                if (is.viewPager.getAdapter() == null || is.viewPager.getAdapter().getCount() <= 0) {
                    break;
                }

                // A negative selectedPosition means there is no previous circle. Otherwise the old
                // circle gets the checked or unchecked look, depending on whether its position is
                // in checkedItems.
                if (is.selectedPosition >= 0) {
                    // Page i's circle is child i * 2. For example, moving from page 1 to page 3
                    // restyles children 2 and 6.
                    TextView lastTextView = (TextView) is.getChildAt(is.selectedPosition * 2);
                    if (lastTextView != null) {
                        Integer pagePosition = is.selectedPosition;
                        boolean isCheckMarked = false;
                        Iterator iterator = is.checkedItems.iterator();
                        while (iterator.hasNext()) {
                            if (((Integer) iterator.next()).equals(pagePosition)) {
                                isCheckMarked = true;
                                break;
                            }
                        }
                        if (isCheckMarked) {
                            lastTextView.setBackgroundResource(R.drawable.indicator_circle_checked);
                            lastTextView.setTextColor(is.getResources().getColor(R.color.toolbar_background));
                        } else {
                            lastTextView.setBackgroundResource(R.drawable.indicator_circle_unchecked);
                            lastTextView.setTextColor(is.getResources().getColor(R.color.text_accent));
                        }
                    }
                }

                final TextView newTextView = (TextView) is.getChildAt(pos * 2);
                if (newTextView != null) {
                    newTextView.setBackgroundResource(R.drawable.indicator_circle_selected);
                    newTextView.setTextColor(is.getResources().getColor(R.color.indicator_selected_text));
                }
                // This is stored last so the next selection knows which circle to restore.
                is.selectedPosition = pos;
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int pixels) {
        //ignored
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //ignored
    }
}
