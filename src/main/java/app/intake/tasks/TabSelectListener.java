/*
 * Moves a ViewPager to the selected tab's position. Kind 0 uses a CupsActivity target's pager, and
 * any other kind treats target as the ViewPager itself; unselecting or reselecting a tab changes
 * nothing.
 */
package app.intake.tasks;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.zalrano.hydrocoach.ui.intake.CupsActivity;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectListener implements TabLayout.OnTabSelectedListener {

    public final int kind;
    public final KeyEvent.Callback target;

    public TabSelectListener(KeyEvent.Callback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tabEvent) {
        switch (kind) {
            case 0:
                ((CupsActivity) target).viewPager.setCurrentItem(tabEvent.getPosition());
                break;
            default:
                final ViewPager pager = (ViewPager) target;
                pager.setCurrentItem(tabEvent.getPosition());
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
