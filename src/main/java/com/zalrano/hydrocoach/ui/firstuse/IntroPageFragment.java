/*
 * Shows one intro slide whose title text, title colour, title background colour and background
 * image all come from the arguments packed by newInstance. The page index is kept so getScreenName
 * can give each slide its own name, e.g. index 2 gives "IntroPageFragment2".
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import com.zalrano.hydrocoach.R;

public class IntroPageFragment extends BaseFragment {

  /**
   * Stays -1 when no arguments were read, and getScreenName then returns null.
   */
  private int pageIndex = -1;

  public static IntroPageFragment newInstance(int pageIndex, String title, int textColor, int backgroundColor, int imageResId) {
    IntroPageFragment fragment = new IntroPageFragment();

    Bundle args = new Bundle();
    args.putInt("arg_page_index", pageIndex);
    args.putString("arg_pro_page_title", title);
    args.putInt("arg_pro_page_text_color", textColor);
    args.putInt("arg_pro_page_bg_color", backgroundColor);
    args.putInt("arg_pro_page_drawable_res_id", imageResId);

    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.intro_page, container, false);

    Bundle args = getArguments();
    // Without arguments the layout is returned unfilled and pageIndex keeps its default of -1.
    if (args == null) {
      return root;
    }

    pageIndex = getArguments().getInt("arg_page_index", -1);
    ((TextView) root.findViewById(R.id.title)).setText(args.getString("arg_pro_page_title").toUpperCase());
    ((TextView) root.findViewById(R.id.title)).setTextColor(args.getInt("arg_pro_page_text_color"));
    root.findViewById(R.id.title_background).setBackgroundColor(args.getInt("arg_pro_page_bg_color"));
    ((ImageView) root.findViewById(R.id.background)).setImageResource(args.getInt("arg_pro_page_drawable_res_id"));

    return root;
  }

  @Override public final String getScreenName() {
    if (pageIndex == -1) {
      return null;
    }

    return "IntroPageFragment" + String.valueOf(pageIndex);
  }
}
