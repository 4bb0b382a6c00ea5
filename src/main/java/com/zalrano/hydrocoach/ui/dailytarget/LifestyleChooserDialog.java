/*
 * Shows a single-choice list of lifestyle levels in a dialog, built from arguments packed by
 * newInstance and read back in onCreate. LifestyleAdapter builds the rows from the base amount and
 * unit. Unless the dialog is static, the stored lifestyle code is turned into a row position and
 * that row is preselected. Item clicks, dismissal and cancel go to separate listener classes that
 * receive this fragment, and indexToLifestyle is public so a clicked row can be mapped back to a
 * code.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zalrano.hydrocoach.adapter.LifestyleAdapter;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.AmountSuffixes;
import com.zalrano.hydrocoach.util.AppSessionHelper;

import java.util.Locale;

public class LifestyleChooserDialog extends DialogFragment {

    /**
     * Starts at the same value that onCreate uses as its fallback when no day argument was
     * supplied.
     */
    private long day = -5364666000000L;
    private int lifestyle;
    private long baseAmount;
    private boolean isStatic;
    private int unit;
    private ListView listView;
    private LifestyleAdapter adapter;

    public LifestyleChooserDialog() {
    }

    /**
     * Packs every setting into the fragment arguments, which Android restores with the fragment;
     * onCreate reads them back with the same keys.
     */
    public static LifestyleChooserDialog newInstance(long day, int lifestyle, long baseAmount, boolean isStatic, int unit) {
        LifestyleChooserDialog fragment = new LifestyleChooserDialog();

        Bundle args = new Bundle();
        args.putLong("lifestyle_chooser_day", day);
        args.putInt("lifestyle_chooser_lifestyle", lifestyle);
        args.putLong("lifestyle_chooser_base_amount", baseAmount);
        args.putBoolean("lifestyle_chooser_is_static", isStatic);
        args.putInt("lifestyle_chooser_unit", unit);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day = getArguments().getLong("lifestyle_chooser_day", -5364666000000L);
        // The unit is read before the base amount because the base amount's fallback, the default
        // for that unit, depends on it.
        unit = getArguments().getInt("lifestyle_chooser_unit", AmountSuffixes.getUnitForLocale(Locale.getDefault()));
        // A missing lifestyle falls back to 10, which lifestyleToIndex maps to the first row.
        lifestyle = getArguments().getInt("lifestyle_chooser_lifestyle", 10);
        baseAmount = getArguments().getLong("lifestyle_chooser_base_amount", AppSessionHelper.getDefaultBaseAmount(unit));
        isStatic = getArguments().getBoolean("lifestyle_chooser_is_static", false);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_lifestyle_chooser, null);

        // init views
        listView = (ListView) view.findViewById(R.id.list_view);

        // init values
        adapter = new LifestyleAdapter(getActivity(), baseAmount, unit);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LifestyleItemClickListener(this));

        // A static dialog leaves every row unchecked; otherwise, for example, lifestyle 30 checks
        // row 2.
        if (!isStatic) {
            listView.setItemChecked(lifestyleToIndex(lifestyle), true);
        }
        // END init values

        // build dialog and return it
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.daily_target_setup_lifestyle_title)
                .setView(view)
                .setCancelable(true)
                .setOnDismissListener(new LifestyleDismissListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new LifestyleCancelListener(this))
                .create();
    }

    /**
     * Maps the codes 10, 20, 30 and 40 to rows 0 to 3; any other code falls back to row 0, the
     * same row as 10.
     */
    private static int lifestyleToIndex(int lifestyle) {
        switch (lifestyle) {
            case 10:
                return 0;
            case 20:
                return 1;
            case 30:
                return 2;
            case 40:
                return 3;
        }

        return 0;
    }

    /**
     * Inverse of lifestyleToIndex: rows 0 to 3 give 10 to 40, and any other index gives 10, so a
     * known code survives a round trip unchanged.
     */
    public static int indexToLifestyle(int index) {
        switch (index) {
            case 0:
                return 10;
            case 1:
                return 20;
            case 2:
                return 30;
            case 3:
                return 40;
        }

        return 10;
    }
}
