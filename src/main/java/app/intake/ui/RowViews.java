/*
 * Plain holder for one row's label text, checked icon and subtitle views.
 */
package app.intake.ui;

import android.widget.TextView;

import com.zalrano.hydrocoach.ui.uicomponents.CheckedImageView;

public final class RowViews {
    public TextView labelText;
    public CheckedImageView checkedIcon;
    public TextView subtitleText;
}
