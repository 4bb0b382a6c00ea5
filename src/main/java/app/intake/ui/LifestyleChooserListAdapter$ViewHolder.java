package app.intake.ui;

import com.zalrano.hydrocoach.adapter.ViewHolder;

/**
 * The row views of ChooserListAdapter, under the name that adapter gives them.
 */
public class LifestyleChooserListAdapter$ViewHolder extends ViewHolder
{
}
