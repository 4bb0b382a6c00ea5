/*
 * Asks for the user's gender through three selectable views and stores the choice in the host
 * ElteRenActivity's gender field. A tap maps the view's tag through Gender.fromValue, logs an
 * analytics event and stores the value. checkSelection then redraws the selection and either moves
 * to the next page or, while the value is still Gender.NOT_SET, wiggles all three views. The
 * navigation callbacks reuse checkSelection, and onPrevious refreshes without advancing.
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
import app.model.Gender;
import app.units.UnitType;

/**
 * Each method casts host to ElteRenActivity, so that activity has to be the host.
 */
public class ElteRenGenderFragment extends BaseFragment implements View.OnClickListener, ElteRenPage {
    public View femaleView;
    public View maleView;
    public View nonBinaryView;
    public ElteRenHost host;
    /**
     * The wiggle animators are created on the first failed check and reused on later ones.
     */
    public ObjectAnimator maleAnimator = null;
    public ObjectAnimator femaleAnimator = null;
    public ObjectAnimator nonBinaryAnimator = null;

    @Override
    public final String getScreenName() {
        return "ElteRenPageGenderFragment";
    }

    //region Lifecycle methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ElteRenHost) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ans = inflater.inflate(R.layout.fragment_elteren_gender, container, false);
        TextView label = (TextView) ans.findViewById(R.id.fragment_elteren_title);
        label.setText(getString(R.string.screen_onboarding_sex_title).toUpperCase());
        femaleView = ans.findViewById(R.id.fragment_elteren_gender_female);
        // Tags 1, 2 and 3 are the values onClick passes to Gender.fromValue.
        femaleView.setTag(1);
        femaleView.setOnClickListener(this);
        maleView = ans.findViewById(R.id.fragment_elteren_gender_male);
        maleView.setTag(2);
        maleView.setOnClickListener(this);
        nonBinaryView = ans.findViewById(R.id.fragment_elteren_gender_nonbinary);
        nonBinaryView.setTag(3);
        nonBinaryView.setOnClickListener(this);
        // Marks an answer already stored on the host when the view is rebuilt.
        updateSelection();
        return ans;
    }
    //endregion

    public static ObjectAnimator playWiggle(View v, ObjectAnimator prev) {
        // Builds the animator only once per view: it rotates the view between -5 and 5 degrees and
        // back to 0 over 750 ms. The caller keeps the returned instance so later calls reuse it.
        if (prev == null) {
            prev = ObjectAnimator.ofFloat(v, "rotation", new float[]{0f, -5f, 5f, -5f, 5f, -5f, 0f});
            prev.setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1f));
            prev.setDuration(750);
        }
        prev.start();
        return prev;
    }

    public final void updateSelection() {
        // Ordinals 0 to 2 select only the female, male or non-binary view; ordinal 3 clears all
        // three; any other ordinal leaves the views as they were.
        switch (((ElteRenActivity) host).gender.ordinal()) {
            case 0:
                this.femaleView.setSelected(true);
                this.maleView.setSelected(false);
                this.nonBinaryView.setSelected(false);
                break;
            case 1:
                this.femaleView.setSelected(false);
                this.maleView.setSelected(true);
                this.nonBinaryView.setSelected(false);
                break;
            case 2:
                this.femaleView.setSelected(false);
                this.maleView.setSelected(false);
                this.nonBinaryView.setSelected(true);
                break;
            case 3:
                this.femaleView.setSelected(false);
                this.maleView.setSelected(false);
                this.nonBinaryView.setSelected(false);
                break;
        }
    }

    public final boolean checkSelection(boolean autoNext) {
        this.updateSelection();
        // With no answer all three views wiggle and Next stays as it was.
        if (((ElteRenActivity) host).gender == Gender.NOT_SET) {
            maleAnimator = playWiggle(maleView, maleAnimator);
            femaleAnimator = playWiggle(femaleView, femaleAnimator);
            nonBinaryAnimator = playWiggle(nonBinaryView, nonBinaryAnimator);
            return false;
        }
        ((ElteRenActivity) host).setNextEnabled(true);
        if (autoNext) {
            ((ElteRenActivity) host).showNextPage();
        }
        return true;
    }

    @Override
    public final void onClick(View v) {
        int k = v.getId();
        // Clicks on any view other than the three options are ignored.
        if (k != R.id.fragment_elteren_gender_female && k != R.id.fragment_elteren_gender_male && k != R.id.fragment_elteren_gender_nonbinary)
            return;
        // The tag is the Integer set in onCreateView; it is turned into text and parsed back to an
        // int.
        Gender g = Gender.fromValue(Integer.parseInt(String.valueOf(v.getTag())));
        EventHelper helper = EventHelper.getInstance(v.getContext());
        Bundle bundle = new Bundle();
        int ordinal = g.ordinal();
        // Ordinal 0 logs "female", 1 "male", 2 "non-binary", and any other ordinal "empty".
        bundle.putString("gender",
                ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? "empty" : "non-binary" : "male" : "female");
        helper.logEvent("goal_calc_gender_selected", bundle);
        ((ElteRenActivity) host).gender = g;

        // The gender is stored first so that checkSelection sees the new value and moves to the
        // next page at once.
        checkSelection(true);
    }

    @Override
    public final void onValueSelected(int amount, UnitType unit) {
    }

    //region ElteRenPage methods
    @Override
    public final void onPrevious() {
        if (isAdded()) {
            // On returning to this page, Next is enabled again when an answer exists, without
            // moving forward.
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
