/*
 * Feeds a ViewPager one CupsFragment per theme in the cup catalog, and reads page count and titles
 * live from the catalog singleton. instantiateItem adds or attaches pages and destroyItem detaches
 * them, all on one shared FragmentTransaction that finishUpdate commits synchronously and then
 * clears. setPrimaryItem tracks the visible page in currentFragment, so only that page gets menu
 * visibility and the user-visible hint. markDataChanged flips positionsInvalid so that every page
 * is rebuilt on the next data-set change.
 */
package app.intake.tasks;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import cups.CupCatalog;
import cups.CupTheme;

public final class CupPagerAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;

    /**
     * Created lazily by the first destroyItem or instantiateItem of an update pass, and shared by
     * the rest of that pass until finishUpdate.
     */
    public FragmentTransaction transaction = null;
    public Fragment currentFragment = null;
    /**
     * True only while finishUpdate is committing; a nested finishUpdate call during that commit
     * drops the transaction reference without committing it.
     */
    public boolean finishing = false;
    /**
     * Starts true, so every page reports unchanged; markDataChanged sets it false for good.
     */
    public boolean positionsInvalid;

    public CupPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.positionsInvalid = true;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        Fragment fragment = (Fragment) obj;
        if (this.transaction == null) {
            this.fragmentManager.getClass();
            this.transaction = this.fragmentManager.beginTransaction();
        }
        // Detaching instead of removing keeps the fragment and its state in the manager, so
        // instantiateItem can find it again by tag and reattach it.
        this.transaction.detach(fragment);
        // Forgetting the detached page as current lets setPrimaryItem turn its menu and hint back
        // on when it returns.
        if (fragment.equals(this.currentFragment)) {
            this.currentFragment = null;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        FragmentTransaction record = this.transaction;
        if (record != null) {
            if (!this.finishing) {
                try {
                    this.finishing = true;
                    // Runs the queued adds, attaches and detaches immediately, even after the host
                    // has saved its state.
                    record.commitNowAllowingStateLoss();
                } finally {
                    this.finishing = false;
                }
            }
            this.transaction = null;
        }
    }

    @Override
    public final int getCount() {
        return CupCatalog.getInstance().getThemes().size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED and -2 is POSITION_NONE; after markDataChanged
        // every page answers POSITION_NONE, so notifyDataSetChanged destroys and re-creates all of
        // them.
        if (this.positionsInvalid) {
            return -1;
        }
        return -2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // position must be a valid index into the current theme list, which getCount sizes.
        return CupCatalog.getInstance().getThemes().get(position).title;
    }

    @Override
    public final Fragment instantiateItem(ViewGroup container, int position) {
        if (this.transaction == null) {
            this.fragmentManager.getClass();
            this.transaction = this.fragmentManager.beginTransaction();
        }
        CupTheme cupThemeInfo = CupCatalog.getInstance().getThemes().get(position);
        long id = cupThemeInfo.id;
        // Tags use the theme id, not the position: container id 7 and theme id 3 give
        // "android:switcher:7:3", so a theme keeps its fragment when its index shifts.
        Fragment fragment = this.fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + id);
        if (fragment != null) {
            this.transaction.getClass();
            this.transaction.attach(fragment);
        } else {
            CupTheme cupTheme = CupCatalog.getInstance().getThemes().get(position);
            long themeId = cupTheme.id;
            Bundle bundle = new Bundle();
            // The theme id is narrowed to int and read back by CupsFragment under the same key; a
            // page layout of -1 makes that fragment use its default list layout, and the item
            // layout value is passed on as is.
            bundle.putInt("ARG_CUP_THEME_ID", (int) themeId);
            bundle.putInt("ARG_LAYOUT_ID", -1);
            bundle.putInt("ARG_ITEM_LAYOUT_ID", -1);
            fragment = new CupsFragment();
            fragment.setArguments(bundle);
            FragmentTransaction record = this.transaction;
            int id2 = container.getId();
            record.add(id2, fragment, "android:switcher:" + container.getId() + ":" + id);
        }
        // New or reattached pages start hidden from menus and the visibility hint; only
        // setPrimaryItem switches them on.
        if (fragment != this.currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return ((Fragment) obj).getView() == view;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        // The adapter saves nothing of its own, so pages are recovered only through their fragment
        // tags.
        return null;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object obj) {
        Fragment fragment = (Fragment) obj;
        Fragment fragment2 = this.currentFragment;
        if (fragment != fragment2) {
            if (fragment2 != null) {
                fragment2.setMenuVisibility(false);
                this.currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            this.currentFragment = fragment;
        }
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // -1 is View.NO_ID; the container id is part of every fragment tag and is the target of
        // every add, so it must be set.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    public final void markDataChanged() {
        this.positionsInvalid = false;
        notifyDataSetChanged();
    }
}
