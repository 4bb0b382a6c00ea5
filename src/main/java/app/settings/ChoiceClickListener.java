package app.settings;

import android.content.DialogInterface;

/**
 * Mode 0 saves the app theme and mode 1 saves the widget theme; both targets are a
 * DisplayPrefFragment.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final Object target;
	public final int current;

	public ChoiceClickListener(int current, final int mode, Object o)
	{
		this.mode = mode;
		target = o;
		this.current = current;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Map the chosen list position to a theme mode
		int newMode;
		// Position 0 maps to 1, position 1 to 2, and any other position to 3.
		switch (which)
		{
			case 0:
				newMode = 1;
				break;

			case 1:
				newMode = 2;
				break;

			default:
				newMode = 3;

		}
		switch (mode)
		{
			case 0:
				// Nothing is saved when the pick equals the current mode. The dialog is dismissed
				// either way.
				if (newMode != current)
					((DisplayPrefFragment) target).setAppTheme(newMode);

				dialog.dismiss();
				break;
			case 1:
				if (newMode != current)
					((DisplayPrefFragment) target).setWidgetTheme(newMode);

				dialog.dismiss();
				break;
		}
	}
}
