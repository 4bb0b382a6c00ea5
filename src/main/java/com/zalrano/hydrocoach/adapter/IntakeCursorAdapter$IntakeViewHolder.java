/*
 * View holder for the standard layout, adding the favourite icon.
 */
package com.zalrano.hydrocoach.adapter;

import android.widget.ImageView;

class IntakeCursorAdapter$IntakeViewHolder extends IntakeCursorAdapter$BaseIntakeViewHolder {
    ImageView imgFavorit;
}
