/*
 * Two View click callbacks; ViewClickListener kind 0 calls onMoreColorsClicked.
 */
package app.intake.tasks;

import android.view.View;

public interface CupColorListener {
    void onMoreColorsClicked(View view);
    void onProColorsClicked(View view);
}
