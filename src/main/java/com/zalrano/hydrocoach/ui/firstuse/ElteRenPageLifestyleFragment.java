/*
 * Lets the user pick one of four lifestyle levels in a paged setup flow and stores the choice in
 * the hosting activity, which must be a PageHost. Each button carries its level (10, 20, 30 or 40)
 * as a tag. A click logs an analytics event, stores the level on the host and commits, which moves
 * to the next page. The host's value, with -1 meaning nothing chosen, is what updateSelection
 * mirrors into the buttons' selected states. When the host asks to advance or validate with
 * nothing chosen, all four buttons wobble instead; otherwise the next action is enabled.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.pro.R;

public class ElteRenPageLifestyleFragment extends BaseScreenTrackerV4Fragment
    implements View.OnClickListener, PageLifecycle {

  /**
   * Set in onCreate by casting the activity, so the activity must implement PageHost or a
   * ClassCastException is thrown; onCreate runs before onCreateView, so host is ready when
   * updateSelection first reads it.
   */
  private PageHost host;

  private View buttonNormal;
  private View buttonRarely;
  private View buttonOften;
  private View buttonVeryOften;

  /**
   * Each animator is created on the first failed commit and kept, so later failed commits start
   * the same animator again instead of building a new one.
   */
  private ObjectAnimator rarelyAnimator = null;
  private ObjectAnimator normalAnimator = null;
  private ObjectAnimator oftenAnimator = null;
  private ObjectAnimator veryOftenAnimator = null;

  public static ElteRenPageLifestyleFragment newInstance() {
    return new ElteRenPageLifestyleFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    host = (PageHost) getActivity();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.goal_calculator_page_lifestyle, container, false);

    ((TextView) root.findViewById(R.id.title))
            .setText(String.format("%s...", getString(R.string.register_lifestyle_header).replace(".", "")).toUpperCase());

    buttonRarely = root.findViewById(R.id.button_rarely);
    // The tag holds the lifestyle code that onClick reads back: tag 10 becomes the string "10" and
    // is parsed to 10.
    buttonRarely.setTag(10);
    buttonRarely.setOnClickListener(this);

    buttonNormal = root.findViewById(R.id.button_normal);
    buttonNormal.setTag(20);
    buttonNormal.setOnClickListener(this);

    buttonOften = root.findViewById(R.id.button_often);
    buttonOften.setTag(30);
    buttonOften.setOnClickListener(this);

    buttonVeryOften = root.findViewById(R.id.button_very_often);
    buttonVeryOften.setTag(40);
    buttonVeryOften.setOnClickListener(this);

    // Shows a choice already stored on the host, for example when the view is rebuilt after the
    // user returns to this page.
    updateSelection();

    return root;
  }

  private void updateSelection() {
    int selection = host.getLifestyle();

    // Any value other than -1, 10, 20, 30 or 40 matches no branch and leaves the buttons' selected
    // states as they are.
    if (selection == -1) {
      buttonRarely.setSelected(false);
      buttonNormal.setSelected(false);
      buttonOften.setSelected(false);
      buttonVeryOften.setSelected(false);
    } else if (selection == 10) {
      buttonRarely.setSelected(true);
      buttonNormal.setSelected(false);
      buttonOften.setSelected(false);
      buttonVeryOften.setSelected(false);
    } else if (selection == 20) {
      buttonRarely.setSelected(false);
      buttonNormal.setSelected(true);
      buttonOften.setSelected(false);
      buttonVeryOften.setSelected(false);
    } else if (selection == 30) {
      buttonRarely.setSelected(false);
      buttonNormal.setSelected(false);
      buttonOften.setSelected(true);
      buttonVeryOften.setSelected(false);
    } else if (selection == 40) {
      buttonRarely.setSelected(false);
      buttonNormal.setSelected(false);
      buttonOften.setSelected(false);
      buttonVeryOften.setSelected(true);
    }
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();

    // Only the four lifestyle buttons count; clicks from any other view are ignored.
    boolean isLifestyleButton = viewId == R.id.button_rarely
                                || viewId == R.id.button_normal
                                || viewId == R.id.button_often
                                || viewId ==   R.id.button_very_often;

    if (isLifestyleButton) {
      int selection = Integer.parseInt(String.valueOf(v.getTag()));

      // report lifestyle selected event
      AnalyticsTracker instance = AnalyticsTracker.getInstance(v.getContext());
      Bundle bundle = new Bundle();
      bundle.putString("lifestyle", AnalyticsTracker.getLifestyleName(selection, "empty"));
      instance.logEvent("goal_calc_lifestyle_selected", bundle);

      // The host is updated before committing because commitSelection reads the choice back from
      // the host.
      host.setLifestyle(selection);

      commitSelection(true);
    }
  }
    
  // PageLifecycle
  @Override public final void onPageShown() {
    if (isAdded()) {
      // Closes the soft keyboard when this page appears, since a page with only buttons needs no
      // text input; the null check covers a fragment whose view has not been created.
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      View root = getView();
      if (root != null) {
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
      }
    }
  }

  // PageLifecycle
  @Override public final void onRangeChanged(int rangeStart, int rangeEnd) {

  }

  // PageLifecycle
  @Override public final void onNextRequested() {
    // isAdded keeps the host from triggering work on a fragment that is not attached, where the
    // button fields may be unset.
    if (isAdded()) {
      commitSelection(true);
    }
  }

  // PageLifecycle
  @Override public final void onValidate() {
    if (isAdded()) {
      // Validation passes false, so it enables next or wobbles the buttons but never leaves this
      // page.
      commitSelection(false);
    }
  }

  /**
   * Returns true and enables next when a lifestyle is stored; with -1 it wobbles the buttons and
   * returns false without touching the next button.
   */
  private boolean commitSelection(boolean goToNext) {
    updateSelection();

    if (host.getLifestyle() == -1) {
      startButtonAnimations();
      return false;
    } else {
      host.setNextEnabled(true);
      if (goToNext) {
        host.showNextPage();
      }

      return true;
    }
  }

  private void startButtonAnimations() {
    rarelyAnimator = wobble(buttonRarely, rarelyAnimator);
    normalAnimator = wobble(buttonNormal, normalAnimator);
    oftenAnimator = wobble(buttonOften, oftenAnimator);
    veryOftenAnimator = wobble(buttonVeryOften, veryOftenAnimator);
  }

  private static ObjectAnimator wobble(View view, ObjectAnimator animator) {
    if (animator == null) {
      // Swings the view between -5 and 5 degrees and ends at 0, so the button comes back upright;
      // the whole swing takes 750 ms.
      animator = ObjectAnimator.ofFloat(view, "rotation", 0f, -5f, 5f, -5f, 5f, -5f, 0f);
      animator.setInterpolator(android.support.v4.view.b.f.a(0.4f, 0f, 0.2f));
      animator.setDuration(750L);
    }

    animator.start();
    return animator;
  }

  // PageLifecycle
  @Override public final void onPageSettled() {

  }

  @Override public final String getScreenName() {
    return "ElteRenPageLifestyleFragment";
  }
}
