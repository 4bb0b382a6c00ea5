/*
 * Shared click listener for three dialogs, chosen by mode. Mode 0 picks a gender for a
 * ReminderSettings target, mode 1 picks a unit system for a RootPreferenceFragment target, and any
 * other mode starts a partner permission flow for a PartnerConnection target with initial as the
 * ConfigTarget. In modes 0 and 1, initial holds the current value. The user node is written only
 * when the pick differs from it, and the dialog is always dismissed.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import app.events.AnalyticsEvents;
import app.events.EventHelper;
import partner.connection.ConfigTarget;
import partner.connection.PartnerConnection;
import app.model.Gender;
import app.data.Preconditions;
import app.units.UnitType;

import com.bumptech.glide.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class PickerClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final Object target;
	public final Object initial;

	public PickerClickListener(final int mode, Object o, Object initial)
	{
		this.mode = mode;
		target = o;
		this.initial = initial;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		Gender currentGender, newGender;
		switch (mode)
		{
			case 0:
				currentGender = (Gender) initial;
				// Choice 2 gives NON_BINARY and 1 gives MALE; 0 or any other value falls through
				// to FEMALE.
				if (which == 2)
				{
					newGender = Gender.NON_BINARY;
				}
				else if (which == 1)
				{
					newGender = Gender.MALE;
				}
				else
				{
					newGender = Gender.FEMALE;
				}

				// Only update if setting was changed
				if (newGender != currentGender)
				{
					// Only this branch checks hostActivity for null; the unit branch calls it
					// directly.
					if (((ReminderSettings) target).hostActivity != null)
					{
						((ReminderSettings) target).hostActivity.refreshAchievements();
					}
					// Update user measurement
					Preconditions.userReference().child("gndr")
							.setValue(newGender.value);
				}
				dialog.dismiss();
				break;
			case 1:
				UnitType currentUnit, newUnit;
				currentUnit = (UnitType) initial;
				// Choice 1 gives US; any other value gives METRIC.
				newUnit = which == 1 ? UnitType.US : UnitType.METRIC;

				// Only update if setting was changed
				if (newUnit != currentUnit) {
					((RootPreferenceFragment) target).hostActivity.refreshAchievements();

					Preconditions.userReference().child("unit")
							.setValue(newUnit.value);

					// The context comes from casting the dialog to AlertDialog, so this
					// listener must be attached to one.
					FirebaseAnalytics.getInstance(((AlertDialog) dialog).getContext())
							.a(AnalyticsEvents.UNIT_SYSTEM,
									d_2.n(EventHelper.getUnitName(newUnit, null)));
				}

				dialog.dismiss();
				break;
			default:
				PartnerConnection partnerConnection = (PartnerConnection) target;
				Activity activity = partnerConnection.getActivity();
				// With no usable activity the method returns without starting the flow and without
				// dismissing the dialog.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// The flow is given only the transaction types that are enabled but not yet
				// granted.
				partnerConnection.startRequestPermissionUiFlow(
						activity,
						partnerConnection.getEnabledButNotGrantedTransactionTypes(activity),
						(ConfigTarget) initial);
		}
	}
}
