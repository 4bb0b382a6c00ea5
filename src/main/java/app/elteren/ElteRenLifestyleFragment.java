/*
 * Asks for the user's activity level through four selectable views and stores it as the host
 * ElteRenActivity's activityLevel, where null means unanswered. A tap maps the view's tag through
 * ActivityLevel.fromCode, logs an analytics event, stores the level and calls checkSelection.
 * checkSelection redraws the selection and moves to the next page; while the level is still null
 * it wiggles all four views instead. ElteRenFinishFragment reads this field later and falls back
 * to ActivityLevel.DEFAULT when it is null.
 */
package app.elteren;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.events.EventHelper;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import app.model.ActivityLevel;
import app.units.UnitType;

/**
 * Each method casts host to ElteRenActivity, so that activity has to be the host.
 */
public class ElteRenLifestyleFragment extends BaseFragment implements View.OnClickListener, ElteRenPage {
    public View inactiveView;
    public View normalView;
    public View activeView;
    public View veryActiveView;
    public ElteRenHost host;
    /**
     * One wiggle animator per option, created on the first failed check and reused on later ones.
     */
    public ObjectAnimator inactiveAnimator = null;
    public ObjectAnimator normalAnimator = null;
    public ObjectAnimator activeAnimator = null;
    public ObjectAnimator veryActiveAnimator = null;

    @Override
    public final String getScreenName() {
        return "ElteRenPageLifestyleFragment";
    }

    //region Lifecycle methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ElteRenHost) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ans = inflater.inflate(R.layout.fragment_elteren_lifestyle, container, false);
        TextView label = (TextView) ans.findViewById(R.id.fragment_elteren_title);
        // Every period is removed from the title string and three periods are appended before the
        // text is upper-cased.
        label.setText((this.getString(R.string.screen_firstuse_a1_lifestyle_title).replace(".", "") + "...").toUpperCase());
        inactiveView = ans.findViewById(R.id.fragment_elteren_lifestyle_inactive);
        // Codes 10, 20, 30 and 40 are the values onClick passes to ActivityLevel.fromCode.
        inactiveView.setTag(10);
        inactiveView.setOnClickListener(this);
        normalView = ans.findViewById(R.id.fragment_elteren_lifestyle_normal);
        normalView.setTag(20);
        normalView.setOnClickListener(this);
        activeView = ans.findViewById(R.id.fragment_elteren_lifestyle_active);
        activeView.setTag(30);
        activeView.setOnClickListener(this);
        veryActiveView = ans.findViewById(R.id.fragment_elteren_lifestyle_veryactive);
        veryActiveView.setTag(40);
        veryActiveView.setOnClickListener(this);
        // Marks a level already stored on the host when the view is rebuilt.
        updateSelection();
        return ans;
    }
    //endregion

    public static ObjectAnimator playWiggle(View v, ObjectAnimator prev) {
        // Builds the animator only once per view: it rotates the view between -5 and 5 degrees and
        // back to 0 over 750 ms. The caller keeps the returned instance for reuse.
        if (prev == null) {
            prev = ObjectAnimator.ofFloat(v, "rotation", new float[]{0f, -5f, 5f, -5f, 5f, -5f, 0f});
            prev.setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1f));
            prev.setDuration(750);
        }
        prev.start();
        return prev;
    }

    public final void updateSelection() {
        ActivityLevel level = ((ElteRenActivity) host).activityLevel;
        // A null level clears all four views, so a page never answered shows nothing chosen.
        if (level == null) {
            this.inactiveView.setSelected(false);
            this.normalView.setSelected(false);
            this.activeView.setSelected(false);
            this.veryActiveView.setSelected(false);
            return;
        }
        // Ordinals 0 to 3 select only the inactive, normal, active or very active view; any other
        // ordinal leaves the views unchanged. Case 3 is last, so it falls out of the switch
        // without a break.
        switch (level.ordinal()) {
            case 0: {
                this.inactiveView.setSelected(true);
                this.normalView.setSelected(false);
                this.activeView.setSelected(false);
                this.veryActiveView.setSelected(false);
                break;
            }
            case 1: {
                this.inactiveView.setSelected(false);
                this.normalView.setSelected(true);
                this.activeView.setSelected(false);
                this.veryActiveView.setSelected(false);
                break;
            }
            case 2: {
                this.inactiveView.setSelected(false);
                this.normalView.setSelected(false);
                this.activeView.setSelected(true);
                this.veryActiveView.setSelected(false);
                break;
            }
            case 3: {
                this.inactiveView.setSelected(false);
                this.normalView.setSelected(false);
                this.activeView.setSelected(false);
                this.veryActiveView.setSelected(true);
            }
        }
    }

    public final boolean checkSelection(boolean autoNext) {
        this.updateSelection();
        // While no level is stored, all four views wiggle and the method returns false without
        // enabling Next.
        if (((ElteRenActivity) host).activityLevel == null) {
            inactiveAnimator = playWiggle(inactiveView, inactiveAnimator);
            normalAnimator = playWiggle(normalView, normalAnimator);
            activeAnimator = playWiggle(activeView, activeAnimator);
            veryActiveAnimator = playWiggle(veryActiveView, veryActiveAnimator);
            return false;
        }
        ((ElteRenActivity) host).setNextEnabled(true);
        // With autoNext the page moves on right after a valid choice; onPrevious passes false and
        // only enables Next.
        if (autoNext) {
            ((ElteRenActivity) host).showNextPage();
        }
        return true;
    }

    @Override
    public final void onClick(View v) {
        int k = v.getId();
        if (k != R.id.fragment_elteren_lifestyle_inactive && k != R.id.fragment_elteren_lifestyle_normal && k != R.id.fragment_elteren_lifestyle_active && k != R.id.fragment_elteren_lifestyle_veryactive)
            return;
        // The Integer tag is turned into text and parsed back to an int code.
        ActivityLevel l = ActivityLevel.fromCode(Integer.parseInt(String.valueOf(v.getTag())));
        EventHelper helper = EventHelper.getInstance(v.getContext());
        Bundle bundle = new Bundle();
        int ordinal = l.ordinal();
        // Ordinals 0 to 3 log "inactive", "normal", "active" and "very_active"; any other ordinal
        // logs "empty".
        bundle.putString("lifestyle",
                ordinal != 0
                ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? "empty" : "very_active" : "active" : "normal"
                : "inactive");
        helper.logEvent("goal_calc_lifestyle_selected", bundle);
        ((ElteRenActivity) host).activityLevel = l;
        // The level is stored before checkSelection, so the check sees it and advances at once.
        checkSelection(true);
    }

    @Override
    public final void onValueSelected(int amount, UnitType unit) {
    }

    //region ElteRenPage methods
    @Override
    public final void onPrevious() {
        if (isAdded()) {
            // On returning to this page, Next is enabled again when a level exists, without moving
            // forward.
            checkSelection(false);
        }
    }

    @Override
    public final void onNext() {
        if (isAdded()) {
            this.checkSelection(true);
        }
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onPageShown() {
        if (isAdded()) {
            // Only hides the keyboard; the selection was drawn in onCreateView.
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusView = getView();
            if (currentFocusView != null) {
                mgr.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
        }
    }
    //endregion
}
