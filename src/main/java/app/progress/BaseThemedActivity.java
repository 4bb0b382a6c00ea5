/*
 * Activity base that applies a theme from getParams in onCreate, can lock the screen to portrait,
 * and places BaseFragment instances into one fixed container.
 */
package app.progress;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public abstract class BaseThemedActivity extends ViewModelOwner {
    public final void showFragment(BaseFragment fragment, String tag, boolean animate, boolean overrideExisting) {
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
        // When animate is false, these four transaction fields keep whatever values the
        // constructor gave them.
        if (animate) {
            transaction.b = 2130771997;
            transaction.c = 2130771998;
            transaction.d = 0;
            transaction.e = 0;
        }

        transaction.l(2131427751, fragment, tag);
        // The two branches differ only in the call made before e(false).
        if (overrideExisting) {
            transaction.c();
            transaction.e(false);
        } else {
            transaction.h();
            transaction.e(false);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The params theme is applied after this fixed one, so its attributes take precedence
        // where both set them.
        setTheme(2132017431);
        setTheme(getParams().theme);
        if (getParams().portraitOnly)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
