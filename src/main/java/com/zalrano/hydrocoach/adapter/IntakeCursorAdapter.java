/*
 * Binds rows of a cup-size cursor, read by IntakeQuery's column indexes, to grid items by an int
 * mode. newView inflates the standard layout for mode 1 or the checkable layout otherwise and tags
 * the view with a matching holder; bindView fills text, markers and click tags. Binding queues a
 * BitmapWorkerTask whose AsyncDrawable placeholder ties the txtCup view to that task, so a
 * recycled view cancels work for an older cup and only the latest task sets the image. bindView
 * casts the holder by the current mode, so views must come from newView under the same mode group.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils$TimeUnits;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.ArrayList;

/**
 * CursorAdapter (@see android.widget.CursorAdapter) for intake data
 *
 */
public class IntakeCursorAdapter extends CursorAdapter {

    protected static final String TAG = LogUtils.makeLogTag(IntakeCursorAdapter.class);

    /**
     * Package-private so BitmapWorkerTask can pass it to the cup drawing code.
     */
    final Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Used only in mode 2 to compute interval counts and spans.
     */
    private final int mDailyTarget;
    /**
     * Passed to the volume formatter and the cup task; 2 selects the fl oz maximum instead of the
     * ml one.
     */
    private final int mUnit;
    // 1: standard item, 2: checkable with interval description, 3: multiple selection, 4: widget config
    private int mMode;
    /**
     * Marks the checked row in mode 2 and any mode other than 1, 3 and 4.
     */
    private int mDefaultCupSizeId;
    private int mWidgetConfigSelectedCupSizeId;
    /**
     * Mode 3 selection, kept as the caller's list, so its changes show when rows are next bound.
     */
    private final ArrayList<Integer> mSelectedCupSizeIds;

    /**
     * Attached to views in newView, so a listener must be set before views are created; views
     * inflated earlier keep the old one.
     */
    View.OnClickListener mOnMenuClicked;
    View.OnClickListener mOnFavoriteClicked;
    View.OnClickListener mOnHydrationFactorClicked;

    /**
     * Flags 0 registers no content observer and no auto-requery, so data changes reach the list
     * only through a new or swapped cursor.
     */
    public IntakeCursorAdapter(Context context, Cursor c, int unit, int mode, int defaultCupSizeId,
                               int dailyTarget, ArrayList<Integer> selectedCupSizeIds, int widgetConfigSelectedCupSizeId) {
        super(context, c, 0);

        mContext = context;
        mInflater = LayoutInflater.from(context);

        mUnit = unit;
        mMode = mode;
        mDefaultCupSizeId = defaultCupSizeId;
        mDailyTarget = dailyTarget;
        mSelectedCupSizeIds = selectedCupSizeIds;
        mWidgetConfigSelectedCupSizeId = widgetConfigSelectedCupSizeId;
    }

    public void setOnMenuClickedListener(View.OnClickListener listener) {
        mOnMenuClicked = listener;
    }

    public void setOnFavoriteClickedListener(View.OnClickListener listener) {
        mOnFavoriteClicked = listener;
    }

    public void setOnHydrationFactorClickedListener(View.OnClickListener listener) {
        mOnHydrationFactorClicked = listener;
    }

    public void setDefaultCupSizeId(int id) {
        mDefaultCupSizeId = id;
    }

    public void setWidgetConfigSelectedCupSizeId(int id) {
        mWidgetConfigSelectedCupSizeId = id;
    }

    /**
     * Switching between mode 1 and the others changes the holder type bindView casts to, so
     * existing views need to be recreated.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Gets an items position by an cup id
     *
     * @param cupId Id of the cup
     * @return Position in the list view | -1 if not found
     */
    public int getPosition(int cupId) {
        // Linear scan that moves the adapter's shared cursor and leaves it on the match or past
        // the end. Example for ids 5, 9, 3 and cupId 3: row 0 fails the first check, the loop
        // steps to 9, then to 3, and returns 2.
        int position = -1;

        Cursor cursor = getCursor();
        if (cursor != null
                && cursor.getCount() > 0 && getCursor().moveToFirst()) {

            // Check if first cup is cup searched
            if (cursor.getInt(IntakeCursorAdapter$IntakeQuery._ID) == cupId)
                return cursor.getPosition();

            do {
                if (!cursor.moveToNext()) {
                    return position;
                }
            } while (cursor.getInt(IntakeCursorAdapter$IntakeQuery._ID) != cupId);

            position = cursor.getPosition();
        }

        return position;
    }

    /**
     * Gets a cursor from row with specific id
     *
     * @param cupId Id of the row
     * @return Cursor on given position in list view | null if not found
     */
    public Cursor getCursorById(int cupId) {
        // Returns the adapter's own cursor moved onto the match, not a copy, so values must be
        // read before anything else moves it.
        Cursor cursor = getCursor();
        if (cursor != null
                && cursor.getCount() > 0 && getCursor().moveToFirst()) {

            // Check if first cup is cup searched
            if (cursor.getInt(IntakeCursorAdapter$IntakeQuery._ID) == cupId)
                return cursor;

            // Search for cup
            do {
                if (!cursor.moveToNext()) {
                    return null;
                }
            } while (cursor.getInt(IntakeCursorAdapter$IntakeQuery._ID) != cupId);

            return cursor;
        }

        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows with amount 0 are disabled; this moves the shared cursor to position, and with no
        // cursor every row counts as enabled.
        Cursor cursor = super.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getInt(IntakeCursorAdapter$IntakeQuery.AMOUNT) != 0;
        }

        return true;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        // Mode 1 gets the standard layout with favourite and hydration-factor listeners; every
        // other mode gets the checkable layout.
        if (mMode == 1) {
            view = mInflater.inflate(R.layout.intake_grid_item, parent, false);

            IntakeCursorAdapter$IntakeViewHolder holder = new IntakeCursorAdapter$IntakeViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.txtCupTitle);
            holder.txtCup = (TextView) view.findViewById(R.id.txtCup);
            holder.imgFavorit = (ImageView) view.findViewById(R.id.imgFavorit);
            holder.imgMenu = (ImageView) view.findViewById(R.id.imgMenu);
            holder.txtHydrationFactor = (TextView) view.findViewById(R.id.txtHydrationFactor);

            holder.imgFavorit.setOnClickListener(mOnFavoriteClicked);
            holder.imgMenu.setOnClickListener(mOnMenuClicked);
            holder.txtHydrationFactor.setOnClickListener(mOnHydrationFactorClicked);

            view.setTag(holder);
        } else {
            view = mInflater.inflate(R.layout.intake_grid_item_checkable, parent, false);

            IntakeCursorAdapter$CheckedIntakeViewHolder holder = new IntakeCursorAdapter$CheckedIntakeViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.txtCupTitle);
            holder.txtCup = (TextView) view.findViewById(R.id.txtCup);
            holder.imgMenu = (ImageView) view.findViewById(R.id.imgMenu);

            // Only the menu listener is attached here; the checkable layout's hydration factor
            // view gets no click listener.
            holder.imgMenu.setOnClickListener(mOnMenuClicked);

            holder.imgCheck = (ImageView) view.findViewById(R.id.imgChecked);
            holder.bgCheck = view.findViewById(R.id.bgChecked);
            holder.txtHydrationFactor = (TextView) view.findViewById(R.id.txtHydrationFactor);

            view.setTag(holder);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Columns are read by IntakeQuery index, so the cursor must use its PROJECTION order.
        int cupId = cursor.getInt(IntakeCursorAdapter$IntakeQuery._ID);
        String title = cursor.getString(IntakeCursorAdapter$IntakeQuery.TITLE);
        boolean isFavorit = cursor.getInt(IntakeCursorAdapter$IntakeQuery.IS_FAVORIT) > 0;
        int amount = cursor.getInt(IntakeCursorAdapter$IntakeQuery.AMOUNT);
        int cupTypeId = cursor.getInt(IntakeCursorAdapter$IntakeQuery.CUP_TYPE_ID);
        int cupThemeId = cursor.getInt(IntakeCursorAdapter$IntakeQuery.CUP_THEME_ID);
        int maxAmountMl = cursor.getInt(IntakeCursorAdapter$IntakeQuery.MAX_AMOUNT_ML);
        int maxAmountFloz = cursor.getInt(IntakeCursorAdapter$IntakeQuery.MAX_AMOUNT_FLOZ);
        int color = cursor.getInt(IntakeCursorAdapter$IntakeQuery.COLOR);
        int hydrationFactor = cursor.getInt(IntakeCursorAdapter$IntakeQuery.HYDRATION_FACTOR);

        // Holder tagged in newView; its concrete type depends on the mode at inflation.
        final IntakeCursorAdapter$BaseIntakeViewHolder baseHolder = (IntakeCursorAdapter$BaseIntakeViewHolder) view.getTag();

        baseHolder.txtCup.setText(UnitUtils.getRoundedLocalizedVolumeString(amount, mUnit));

        // Outside mode 2 the factor is hidden at 100 and otherwise shown as a percent, e.g. 80
        // becomes "80 %"; mode 2 leaves the view as the layout set it.
        if (mMode != 2) {
            baseHolder.txtHydrationFactor.setVisibility(hydrationFactor == 100 ? View.GONE : View.VISIBLE);

            if (hydrationFactor != 100) {
                baseHolder.txtHydrationFactor.setText(String.format("%s %%", hydrationFactor));

                // Tags let the shared click listener tell which cup, amount and factor were
                // clicked.
                if (mOnHydrationFactorClicked != null) {
                    // Add cup data to view
                    baseHolder.txtHydrationFactor.setTag(R.id.tag_cup_hydration_factor, hydrationFactor);
                    baseHolder.txtHydrationFactor.setTag(R.id.tag_cup_amount, amount);
                    baseHolder.txtHydrationFactor.setTag(R.id.tag_cup_id, cupId);
                }
            }
        }

        // Mode 2 replaces the title with an interval description built from the time span and
        // interval count HydrationUtils derives from the daily target and this amount.
        if (mMode == 2) {
            int dailyIntervals = HydrationUtils.getDefaultIntervalCountPerDay(mDailyTarget, amount);
            long minutes = HydrationUtils.getDefaultIntervalTimeSpanOfToday(mContext, amount, dailyIntervals, mDailyTarget);

            baseHolder.txtTitle.setText(String.format(mContext.getString(R.string.preference_default_volume_list_item_description), BaseUnitUtils$TimeUnits.getTimeSpanString(minutes), dailyIntervals));
        } else {
            baseHolder.txtTitle.setText(title);
        }

        if (mMode == 1) {
            IntakeCursorAdapter$IntakeViewHolder holder = (IntakeCursorAdapter$IntakeViewHolder) baseHolder;

            holder.txtTitle.setText(title);
            // The favourite icon shows only for favourites, and its tags are set only then and
            // only when a favourite listener exists.
            holder.imgFavorit.setVisibility(isFavorit ? View.VISIBLE : View.GONE);

            if (isFavorit && mOnFavoriteClicked != null) {
                // Add cup data to view
                holder.imgFavorit.setTag(R.id.tag_cup_id, cupId);
                holder.imgFavorit.setTag(R.id.tag_cup_is_favorit, true);
            }
        } else {
            IntakeCursorAdapter$CheckedIntakeViewHolder holder = (IntakeCursorAdapter$CheckedIntakeViewHolder) baseHolder;

            // The check icon and background mark the selection list in mode 3, the widget cup in
            // mode 4, and the default cup otherwise; INVISIBLE keeps their space.
            if (mMode == 3) {
                holder.imgCheck.setVisibility(mSelectedCupSizeIds.contains(cupId) ? View.VISIBLE : View.INVISIBLE);
                holder.bgCheck.setVisibility(mSelectedCupSizeIds.contains(cupId) ? View.VISIBLE : View.INVISIBLE);
            } else if (mMode == 4){
                holder.imgCheck.setVisibility(cupId == mWidgetConfigSelectedCupSizeId ? View.VISIBLE : View.INVISIBLE);
                holder.bgCheck.setVisibility(cupId == mWidgetConfigSelectedCupSizeId ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.imgCheck.setVisibility(cupId == mDefaultCupSizeId ? View.VISIBLE : View.INVISIBLE);
                holder.bgCheck.setVisibility(cupId == mDefaultCupSizeId ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // add data for menu button
        if (mOnMenuClicked != null) {
            baseHolder.imgMenu.setTag(R.id.tag_cup_id, cupId);
            baseHolder.imgMenu.setTag(R.id.tag_cup_is_favorit, isFavorit);
        }

        // Add cup data to view to load cup bitmap and load cup bitmap as background
        loadCupBitmap(baseHolder.txtCup, cupId, cupThemeId, cupTypeId, mUnit == 2 ? maxAmountFloz : maxAmountMl, amount, color, mUnit);
    }

    /**
     * The bitmap-less placeholder is set before executing so getBitmapWorkerTask finds this task;
     * execute arguments must stay in the order doInBackground reads them.
     */
    public void loadCupBitmap(TextView view, int cupId, int cupThemeId, int cupTypeId, int maxAmount, int amount, int color, int unit) {
        // Skips when a task for the same cup is attached; once a task has set its image the
        // placeholder is gone, so the next bind starts anew.
        if (cancelPotentialWork(cupId, view)) {
            IntakeCursorAdapter$BitmapWorkerTask task = new IntakeCursorAdapter$BitmapWorkerTask(this, view);
            IntakeCursorAdapter$AsyncDrawable asyncDrawable = new IntakeCursorAdapter$AsyncDrawable(mContext.getResources(), null, task);
            view.setCompoundDrawablesWithIntrinsicBounds(null, asyncDrawable, null, null);

            task.execute(
                    cupId,
                    cupThemeId,
                    cupTypeId,
                    maxAmount,
                    amount,
                    color,
                    unit);
        }
    }

    /**
     * Cancel potential old work from TextView to prevent showing wrong cup bitmap
     *
     * @param cupId CupId with new bitmap
     * @param view  TextView view
     * @return True if old work is canceled, false if work does not exist or is same
     */
    public static boolean cancelPotentialWork(int cupId, TextView view) {
        // Example: a view loading cup 5 rebound to cup 7 cancels that task and returns true;
        // rebound to cup 5 it returns false. A task not yet started has id 0, so it is cancelled
        // for any other cupId.
        final IntakeCursorAdapter$BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(view);

        if (bitmapWorkerTask != null) {
            final int cupIdTask = bitmapWorkerTask.id;
            if (cupIdTask != cupId) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // Same cup
                return false;
            }
        }

        // No task associated with the TextView, or an existing task was cancelled
        return true;
    }

    /**
     * Returns the task associated with TextView.
     */
    static IntakeCursorAdapter$BitmapWorkerTask getBitmapWorkerTask(TextView view) {
        if (view != null) {
            // Index 1 is the top compound drawable; a finished cup image is not an AsyncDrawable,
            // so it yields null, as does a task the weak reference has lost.
            final Drawable drawable = view.getCompoundDrawables()[1];
            if (drawable instanceof IntakeCursorAdapter$AsyncDrawable) {
                final IntakeCursorAdapter$AsyncDrawable asyncDrawable = (IntakeCursorAdapter$AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }
}
