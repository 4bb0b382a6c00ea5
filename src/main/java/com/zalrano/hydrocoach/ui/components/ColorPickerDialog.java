/*
 * Dialog fragment that shows the host activity's color palette in a grid and reports a tapped
 * color back through ColorPickerHost. The initial selection travels in the arguments bundle, so it
 * is restored when the fragment is recreated. onCreateView finds that color's index in the palette
 * and posts a short delayed task with it.
 */
package com.zalrano.hydrocoach.ui.components;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrano.hydrocoach.pro.R;

public class ColorPickerDialog extends DialogFragment
    implements AdapterView.OnItemClickListener {
  private static final String KEY_PARAM_ARGUMENT = "arg_selected_color";

  public ColorPickerDialog() {
    super();
  }

  GridView gridView;
  int selectedColor;
  int[] colors;

  private ColorPickerAdapter colorAdapter;

  /**
   * Replaces any existing arguments, so call it before the fragment is added, as setArguments
   * requires.
   */
  public final void setSelectedColor(int color) {
    Bundle args = new Bundle();
    args.putInt(KEY_PARAM_ARGUMENT, color);
    setArguments(args);
  }

  public static ColorPickerDialog newInstance(int initialSelection) {
    ColorPickerDialog dialog = new ColorPickerDialog();
    dialog.setSelectedColor(initialSelection);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Requested first because window features must be set before the dialog's content is
    // installed.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // The host activity must implement ColorPickerHost, or this cast throws.
    colors = ((ColorPickerHost) getActivity()).getColors();
    selectedColor = getArguments().getInt(KEY_PARAM_ARGUMENT);
    colorAdapter = new ColorPickerAdapter(this, getActivity());
    View v = inflater.inflate(R.layout.color_picker_dialog, container);
    gridView = (GridView) v.findViewById(R.id.grid);
    gridView.setAdapter(colorAdapter);
    gridView.setOnItemClickListener(this);
    // Stays 0 if the selected color is not in the palette; for example, colors {red, green, blue}
    // with green selected gives 1.
    int position = 0;
    for (int i = 0; i < colors.length; ++i) {
      if (colors[i] == selectedColor) {
        position = i;
        break;
      }
    }

    // The Handler binds to the calling thread's looper, here the main thread, and runs ProPageHost
    // with the found position after 10 ms.
    new Handler().postDelayed(new ProPageHost(this, position), 10);
    return v;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ((ColorPickerHost) getActivity()).onColorSelected(colors[position]);
    // Dismisses right after passing the chosen color to the host.
    this.dismiss();
  }
}
