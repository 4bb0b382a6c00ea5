/*
 * Adapts the date range dialog to deleting drinks by supplying the title and an upper-case delete
 * button label. On confirm it opens a second, non-cancelable OK/Cancel alert whose OK button
 * carries the chosen start and end millis into DeleteDrinksConfirmListener. Confirming does
 * nothing while confirmHandler is unset.
 */
package app.settings;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.DialogDismissListener;
import dialogs.DateRangeDialog;
import org.joda.time.base.BaseDateTime;
import app.handlers.ProfileTaskHandler;

public class DeleteDrinksRangeDialog extends DateRangeDialog {

    /**
     * Has to be assigned before confirm; its target field is cast to DataPrefFragment, so any
     * other target throws.
     */
    public ProfileTaskHandler confirmHandler = null;

    @Override // dialogs.DateRangeDialog
    public final String getDialogTitle() {
        return getString(R.string.delete_data_delete_all_drinks);
    }

    @Override // dialogs.DateRangeDialog
    public final String getConfirmText() {
        return getString(R.string.dialog_button_delete).toUpperCase();
    }

    @Override // dialogs.DateRangeDialog
    public final void onConfirm() {
        ProfileTaskHandler profileTaskHandler = this.confirmHandler;
        if (profileTaskHandler != null) {
            BaseDateTime baseDateTime = this.startDate;
            BaseDateTime baseDateTime2 = this.endDate;
            DataPrefFragment dataPrefFragment = (DataPrefFragment) profileTaskHandler.target;
            dataPrefFragment.getClass();
            long fromMillis = baseDateTime.getMillis();
            long toMillis = baseDateTime2.getMillis();
            // The confirmation alert is skipped when the fragment has no activity, since the
            // builder needs one as its context.
            if (dataPrefFragment.getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dataPrefFragment.getActivity());
                builder.setTitle(R.string.delete_data_delete_all_drinks);
                builder.setMessage(R.string.dialog_ask_delete);
                // Not cancelable, so the user has to pick OK or Cancel to close it.
                builder.setCancelable(false);
                builder.setPositiveButton(dataPrefFragment.getString(android.R.string.ok), new DeleteDrinksConfirmListener(dataPrefFragment, fromMillis, toMillis));
                builder.setNegativeButton(dataPrefFragment.getString(android.R.string.cancel), new DialogDismissListener(6));
                builder.create().show();
            }
        }
    }
}
