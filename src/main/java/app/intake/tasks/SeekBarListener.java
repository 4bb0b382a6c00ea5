/*
 * Seek bar listener whose behaviour is chosen by mode, with the target cast per mode; only mode 0
 * has behaviour. In mode 0, user drags turn progress into a cup amount and update the text and cup
 * image, and releasing the bar saves the cup.
 */
package app.intake.tasks;

import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

import app.units.UnitType;
import app.units.GoalUnitConverter;
import cups.CupDrawables;

/**
 * mode 0 drives the CupActivity amount bar.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final int mode;
	public final Object target;
	
	public SeekBarListener(Object target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		switch (this.mode)
		{
			case 0:
				// Changes made from code are ignored, so setting progress programmatically does
				// not overwrite amount.
				if (fromUser)
				{
					final CupActivity activity = (CupActivity) target;
					final long dayIntakeGoal = activity.maxAmount;
					final long limit = 100000000L;
					// US units use fromOunces(progress + 1). Other units step by 10000000 when
					// maxAmount is at least 100000000, else by 1000000, capped at maxAmount; for
					// example progress 4 with maxAmount 50000000 gives 5 × 1000000 = 5000000.
					long amount = activity.unitType == UnitType.US ? GoalUnitConverter.fromOunces(progress + 1) : Math.min((long) (progress + 1) * (dayIntakeGoal >= limit ? 10000000L : 1000000L), dayIntakeGoal);
					activity.amount = amount;
					// A zero or negative result falls back to one step: fromOunces(1.0) for US
					// units, 1000000 otherwise.
					if (activity.amount <= 0) {
						activity.amount = activity.unitType == UnitType.US ? GoalUnitConverter.fromOunces(1.0d) : 1000000L;
					}

					activity.amountText.setText(activity.amountFormatter.format(activity.amount));
					// The cup image level is derived from the cup type's level range and the ratio
					// of amount to maxAmount.
					activity.cupImage.setImageLevel(CupDrawables.getImageLevel(activity.cupType.minLevel, activity.cupType.maxLevel, activity.maxAmount, activity.amount));
				}
				
				return;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		switch (this.mode)
		{
			case 0:
				return;
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		switch (this.mode)
		{
			case 0:
				final CupActivity activity = (CupActivity) target;
				// The cup is saved once per drag, when the touch ends, rather than on every
				// progress change.
				activity.saveCup();
				return;
		}
	}
}
