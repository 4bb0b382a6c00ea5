/*
 * Builds the rows of an icon list for IconListPreference. Each row shows the title and drawable
 * found at its position in the parallel titles and drawables arrays, and its radio button is
 * checked only at the selected index. A tap on a row passes that row's position back to the
 * preference through SetResult. Both arrays need an entry for every position the adapter reports.
 * The context must be an Activity, because getView casts it to get its inflater.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.ui.preferences.IconListPreference;

public class IconListArrayAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener
{
    int index;
    int[] icons;
    CharSequence[] rowTitles;
    IconListPreference iconListPreference;

    public IconListArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, CharSequence[] titles, int[] drawables, int selectedIndex, IconListPreference iconListPreference)
    {
        super(context, textViewResourceId, objects);
        this.index = selectedIndex;
        this.icons = drawables;
        this.rowTitles = titles;
        this.iconListPreference = iconListPreference;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        getItem(position);

        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.icon_list_item, parent, false);
        // the row id carries the position for onClick
        rowView.setId(position);
        rowView.setOnClickListener(this);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
        txtTitle.setText(rowTitles[position]);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
        imageView.setImageResource(icons[position]);

        RadioButton ckbox = (RadioButton) rowView.findViewById(R.id.ckbox);
        if (position == index)
        {
            ckbox.setChecked(true);
        }
        // Making the radio button non-clickable leaves taps to the row's own listener.
        ckbox.setClickable(false);

        return rowView;
    }

    @Override
    public void onClick(View view)
    {
        this.iconListPreference.SetResult(view.getId());
    }
}
