/*
 * Shows the cups of one CupTheme in a vertical grid, with the theme taken from the shared
 * CupThemes registry by id. newInstance packs the theme id together with layout and item-layout
 * ids of -1. onCreate reads these back, and onCreateView uses the default fragment_cups layout
 * when the layout id is -1. Touches on grid items go through a RecyclerItemClickListener to a
 * CupItemClickListener built with this fragment. The host activity must implement
 * CupActivityCallbacks.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.adapter.CupAdapter;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.model.cups.CupTheme;
import com.zalrano.hydrocoach.share.model.cups.CupThemes;
import com.zalrano.hydrocoach.ui.components.RecyclerItemClickListener;
import com.zalrano.hydrocoach.util.StringUtils;

public class CupsFragment extends BaseScreenTrackerV4Fragment {

  private static final String ARG_CUP_THEME_ID = "ARG_CUP_THEME_ID";
  private static final String ARG_LAYOUT_ID = "ARG_LAYOUT_ID";
  private static final String ARG_ITEM_LAYOUT_ID = "ARG_ITEM_LAYOUT_ID";

  /**
   * Package-private rather than private, so other classes of this package can reach it.
   */
  CupTheme cupTheme;
  private int layoutId;
  private int itemLayoutId;

  CupActivityCallbacks callbacks;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int themeId = getArguments().getInt(ARG_CUP_THEME_ID);
    // The id must name an existing theme, since onCreateView reads cupTheme.cups and getScreenName
    // reads its name.
    cupTheme = CupThemes.getInstance().themes.get(themeId);
    layoutId = getArguments().getInt(ARG_LAYOUT_ID);
    itemLayoutId = getArguments().getInt(ARG_ITEM_LAYOUT_ID);

    // A host that is not a CupActivityCallbacks fails at once, with the activity named in the
    // message.
    try {
      callbacks = (CupActivityCallbacks) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + " must implement CupActivityCallbacks");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // -1 picks the default layout; newInstance always stores -1, so instances made through it use
    // fragment_cups.
    int layoutId = (this.layoutId == -1) ? R.layout.fragment_cups : this.layoutId;
    View root = inflater.inflate(layoutId, container, false);

    RecyclerView rv = (RecyclerView) root.findViewById(R.id.cups_recycler);
    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    rv.setHasFixedSize(true);

    // use a grid layout manager
    int spanCount = getResources().getInteger(R.integer.cup_grid_span_count);
    // The column count comes from an integer resource, so it can differ between device
    // configurations.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
    rv.setLayoutManager(layoutManager);
    rv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new CupItemClickListener(this)));
    CupAdapter adapter = new CupAdapter(getActivity(), cupTheme.cups, itemLayoutId);
    rv.setAdapter(adapter);

    return root;
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param cupThemeId The ID of the {@link CupTheme} to use.
   * @return A new instance of fragment CupsFragment.
   */
  public static CupsFragment newInstance(int cupThemeId) {
    Bundle args = new Bundle();
    args.putInt(ARG_CUP_THEME_ID, cupThemeId);
    args.putInt(ARG_LAYOUT_ID, -1);
    args.putInt(ARG_ITEM_LAYOUT_ID, -1);
    CupsFragment fragment = new CupsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public final String getScreenName() {
    // No screen name is reported for a missing or unnamed theme; otherwise the theme name,
    // camel-cased by StringUtils, is appended to "CupsFragment".
    if (cupTheme == null || TextUtils.isEmpty(cupTheme.name)) {
      return null;
    }

    return "CupsFragment" + StringUtils.toCamelCase(cupTheme.name);
  }
}
