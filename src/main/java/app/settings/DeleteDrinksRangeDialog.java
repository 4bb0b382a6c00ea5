package app.settings;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.DialogDismissListener;
import dialogs.DateRangeDialog;
import org.joda.time.base.BaseDateTime;
import tasks.ProfileTaskHandler;

/**
 * Date-range picker for deleting drinks. Confirming the range opens a second yes/no dialog before
 * anything is deleted.
 */
public class DeleteDrinksRangeDialog extends DateRangeDialog {

    public ProfileTaskHandler confirmHandler = null;

    @Override // dialogs.DateRangeDialog
    public final String getDialogTitle() {
        return getString(R.string.delete_data_delete_all_drinks);
    }

    @Override // dialogs.DateRangeDialog
    public final String getConfirmText() {
        return getString(2131951758).toUpperCase();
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
            if (dataPrefFragment.getActivity() != null) {
                E1.a_2 builder = new E1.a_2(dataPrefFragment.getActivity());
                builder.l(R.string.delete_data_delete_all_drinks);
                builder.d(R.string.dialog_ask_delete);
                ((i.h_2) builder.b).n = false;
                builder.h(dataPrefFragment.getString(android.R.string.ok), new DeleteDrinksConfirmListener(dataPrefFragment, fromMillis, toMillis));
                builder.f(dataPrefFragment.getString(android.R.string.cancel), new DialogDismissListener(6));
                builder.b().show();
            }
        }
    }
}
