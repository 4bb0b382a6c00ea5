package com.zalrano.hydrocoach.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the day goal's chooser lists (lifestyle, weather), kept in the row's tag.
 */
public class ViewHolder
{
    public TextView title;
    public ImageView icon;
    public TextView amount;
    public TextView unit;
}
