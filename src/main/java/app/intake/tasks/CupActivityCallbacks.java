package app.intake.tasks;

import android.view.View;

/**
 * The activity hosting CupsFragment: told which cup of which theme was tapped.
 */
public interface CupActivityCallbacks {
    void onCupSelected(int cupThemeId, int cupTypeId, View view);
}
