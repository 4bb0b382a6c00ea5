/*
 * Shows a fixed list of seven pro-feature rows, each a text label with a small icon drawn to its
 * left. getCount returns 7 no matter what the adapter's backing list holds, and the constructor
 * leaves that list empty. getView picks the label and icon from the position alone. Every call
 * inflates a new row, so recycled views are never reused.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;

/**
 * {@link ArrayAdapter} that holds items for the pro features explanation
 */
public class ProFeatureListAdapter extends ArrayAdapter<String> {

	/**
	 * Kept only to get the LayoutInflater service in getView.
	 */
	private final Context context;
	private final int rowResourceId;

	/**
	 * Passes no items to super, so the backing list stays empty and getCount alone supplies the
	 * row count.
	 */
	public ProFeatureListAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		rowResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each row is built from scratch on every call.
		View rowView = inflater.inflate(rowResourceId, parent, false);

		TextView txtProFeatureDesc = (TextView)rowView.
				findViewById(R.id.txtProFeatureDesc);

		// Positions 0 to 6 follow the same feature order as pages 1 to 7 of ProFragmentAdapter.
		// Because getCount is 7, the default branch is not reached from the list.
		switch (position) {
			case 0:
				txtProFeatureDesc.setText(R.string.get_pro_feature_unlimited_diary_title);
				// Only the left slot gets an icon; the 0 for top, right and bottom leaves those
				// sides empty.
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_diary_small, 0, 0, 0);
				break;
			case 1:
				txtProFeatureDesc.setText(R.string.get_pro_feature_advanced_statistics_title);
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_statistic_small, 0, 0, 0);
				break;
			case 2:
				txtProFeatureDesc.setText(R.string.get_pro_feature_no_ads_title);
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_ads_small, 0, 0, 0);
				break;
			case 3:
				txtProFeatureDesc.setText(R.string.get_pro_feature_hydration_factor_title);
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_hydration_factor_small, 0, 0, 0);
				break;
			case 4:
				txtProFeatureDesc.setText(R.string.get_pro_feature_notification_title);
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_notification_small, 0, 0, 0);
				break;
			case 5:
				txtProFeatureDesc.setText(R.string.get_pro_feature_more_widgets_title);
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_widgets_small, 0, 0, 0);
				break;
			case 6:
				txtProFeatureDesc.setText(R.string.get_pro_feature_statistic_export_title);
				txtProFeatureDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pro_feature_export_small, 0, 0, 0);
				break;
			default:
				break;
		}

		return rowView;
	}

	/**
	 * Must stay in step with the cases in getView: a count above 7 would show rows with the
	 * layout's default text and no icon.
	 */
	@Override
	public int getCount() {
		// number of items
		return 7;
	}
}
