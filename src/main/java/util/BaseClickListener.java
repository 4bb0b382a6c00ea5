package util;

import android.view.View;

/**
 * Base of the app's shared click handlers.
 */
public abstract class BaseClickListener implements View.OnClickListener
{
}
