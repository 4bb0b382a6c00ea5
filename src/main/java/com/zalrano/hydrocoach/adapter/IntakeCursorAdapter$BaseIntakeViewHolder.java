/*
 * Shared view references for both grid item layouts, filled in newView and read in bindView.
 */
package com.zalrano.hydrocoach.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class IntakeCursorAdapter$BaseIntakeViewHolder {
    TextView txtTitle;
    TextView txtCup;
    ImageView imgMenu;
    TextView txtHydrationFactor;
}
