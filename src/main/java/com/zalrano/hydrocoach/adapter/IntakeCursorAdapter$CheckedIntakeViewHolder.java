/*
 * View holder for the checkable layout, adding the check icon and its background.
 */
package com.zalrano.hydrocoach.adapter;

import android.view.View;
import android.widget.ImageView;

class IntakeCursorAdapter$CheckedIntakeViewHolder extends IntakeCursorAdapter$BaseIntakeViewHolder {
    View bgCheck;
    ImageView imgCheck;
}
