/*
 * Handles a button of the PromoPurchase warning dialog, with the action picked by mode. Mode 0
 * opens the protect-app settings, 1 just closes, and 2 closes and stores a never-again flag. Modes
 * 0 to 2 dismiss the dialog, while any other mode only reports the warning as closed.
 */
package app.diary;

import android.content.DialogInterface;

import app.prefs.AppPreferences;
import app.protect.ProtectAppHelper;

public class DiaryDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final PromoPurchase fragment;

    public DiaryDialogClickListener(PromoPurchase fragment, int mode)
    {

        this.mode = mode;
        this.fragment = fragment;

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        switch(mode) {
            case 0:
                // onWarningClosed runs from the callback once openSettings is done, not straight
                // away. The dialog is dismissed at once either way.
                ProtectAppHelper.openSettings(fragment.getContext(), fragment.protectAppInfo, () -> {

                    fragment.onWarningClosed();

                });
                dialog.dismiss();
                return;
            case 1:
                fragment.onWarningClosed();
                dialog.dismiss();
                return;
            case 2: {
                fragment.onWarningClosed();
                // never show the protect app warning again
                AppPreferences appPrefs = AppPreferences.getInstance(fragment.getContext());
                // Both the cached field and the stored preference are set, so the in-memory value
                // and a later fresh load agree.
                appPrefs.protectAppWarningNeverAgain = Boolean.TRUE;
                appPrefs.sharedPreferences.edit().putBoolean("protectAppWarningShowNeverAgainInDiaryDayPie", true).apply();
                dialog.dismiss();
                return;
            }
            // The dialog is not dismissed here, only the fragment is told.
            default:
                fragment.onWarningClosed();
                return;
        }

    }

}
