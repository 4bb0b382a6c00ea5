/*
 * One selection listener serving three kinds of target, chosen by mode, with target cast
 * accordingly. Mode 0 applies hydration factors in CupActivity and turns the spinner's last entry
 * into a custom-factor dialog. Mode 1 pushes a chosen entry into a DropDownPreference. Mode 2
 * fills missing dates in a DueDateFragment before refreshing it.
 */
package app.intake.tasks;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.DropDownPreference;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

import org.joda.time.DateTime;

import reports.DueDateFragment;
import app.format.TimeFormatter;

/**
 * mode 0 serves the CupActivity factor spinner, 1 a DropDownPreference, 2 a DueDateFragment.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
	public final int mode;
	public final Object target;
	
	public SpinnerSelectionListener(Object target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch (this.mode)
		{
			case 0:
				CupActivity activity = (CupActivity) target;
				// The factor for the tapped position is applied before checking whether it was the
				// last entry.
				activity.selectFactor(activity.factorValues[position]);
				// The last entry opens FactorChooserDialog with "-1", the current amount and
				// hydrationFactor, and the spinner is set back to the remembered position so that
				// entry does not stay selected.
				if (position == activity.factorSpinner.getCount() - 1)
				{
					int currentDrinkEntityIndex = activity.hydrationFactor;
					FactorChooserDialog.newInstance("-1", activity.amount, currentDrinkEntityIndex).show(activity.getSupportFragmentManager(), "factor_dialog_tag");
					activity.factorSpinner.setSelection(activity.factorPosition);
				}
				else
				{
					// factorPosition records the last ordinary choice, which the custom-entry
					// branch restores.
					activity.factorPosition = position;
				}
				return;
			case 1:
				// Negative positions are ignored before indexing the entry values.
				if (position >= 0)
				{
					DropDownPreference pref = (DropDownPreference) target;
					String newEntryValue = pref.getEntryValues()[position].toString();
					// The value is stored only when it differs from the current one and the
					// preference's change listener accepts it; re-selecting the same entry does
					// nothing.
					if (!newEntryValue.equals(pref.getValue()) && pref.callChangeListener(newEntryValue))
					{
						pref.setValue(newEntryValue);
					}
				}
				return;
			case 2:
				final DueDateFragment fragment = (DueDateFragment) target;
				// Position 0 fills only empty fields: an empty start becomes 28 days before now,
				// and an empty end becomes now, both shown as formatted dates. Any dates the user
				// already entered are kept.
				if (position == 0)
				{
					final DateTime now = new DateTime();
					if (TextUtils.isEmpty(fragment.startDateText.getText()))
					{
						fragment.startDate = new DateTime(now).minusDays(28);
						fragment.startDateText.setText(TimeFormatter.formatDate(fragment.getActivity(), fragment.startDate.getMillis(), false));
					}

					if (TextUtils.isEmpty(fragment.endDateText.getText()))
					{
						fragment.endDate = now;
						fragment.endDateText.setText(TimeFormatter.formatDate(fragment.getActivity(), fragment.endDate.getMillis(), false));
					}

					fragment.refresh();
				}
				else
				{
					// Other positions refresh with the dates already held by the fragment.
					fragment.refresh();
				}
				return;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
