/*
 * Binds drink log rows, read through the DrinkLogsQuery column indexes, into list items showing
 * the amount adjusted by the hydration factor, the intake time, a delete button and a cup image.
 * Tapping delete removes the row through the content resolver by its _id and then calls the
 * optional listener. The cup image is drawn by a BitmapWorkerTask on a background thread. While it
 * runs, the view holds an empty AsyncDrawable that weakly points at the task, so a recycled view
 * can find its running task, cancel it when the view is bound to another row, and accept a result
 * only from the task it still points at.
 */
package com.zalrano.hydrocoach.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.MathUtils;
import com.zalrano.hydrocoach.share.utils.intake.CupDrawableUtils;
import com.zalrano.hydrocoach.share.utils.intake.CupHolder;
import com.zalrano.hydrocoach.share.utils.intake.CupType;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * {@link CursorAdapter} for the drink log list.
 * Binds each drink log row and loads its cup image in the background.
 */
public class DrinkLogCursorAdapter extends CursorAdapter {

    private static final String TAG = LogUtils.makeLogTag(DrinkLogCursorAdapter.class.getSimpleName());
    /**
     * Its content resolver performs the delete from the row's button.
     */
    Activity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Optional callback run after a row is deleted; null means nothing is notified.
     */
    View.OnClickListener mOnDeletedListener;
    /**
     * Unit type id read once in the constructor; a preference change after that is not seen by
     * this adapter instance.
     */
    private final int mUnit;

    public DrinkLogCursorAdapter(FragmentActivity activity) {
        // Starts with no cursor and flags 0, so the base class neither requeries nor registers a
        // content observer; rows appear only once changeCursor or swapCursor supplies data.
        super(activity, null, 0);
        mActivity = activity;
        mLayoutInflater = mActivity.getLayoutInflater();
        mUnit = AccountPreferences.getInstance(mActivity).getDefaultUnitTypeId();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are stable because the base getItemId returns each row's _id column value.
        return true;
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

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list check isEnabled per position, which here defers to the
        // base class.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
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
        // The parent is passed only for layout parameters; the list attaches the view itself, so
        // attachToRoot is false.
        View localView = mLayoutInflater.inflate(R.layout.fragment_drink_log_item, parent, false);
        ViewHolder vh = new ViewHolder();

        vh.imgCupSize = (ImageView)localView.findViewById(R.id.imgCupSize);
        vh.txtIntakeAmount = (TextView)localView.findViewById(R.id.txtIntakeAmount);
        vh.txtIntakeTime  = (TextView)localView.findViewById(R.id.txtIntakeTime);
        vh.btnDelete = (ImageView)localView.findViewById(R.id.btnDelete);
        vh.txtHydrationFactor = (TextView) localView.findViewById(R.id.txtHydrationFactor);

        // Caching the holder as the tag lets bindView reuse the looked-up child views instead of
        // calling findViewById on every bind.
        localView.setTag(vh);

        return localView;
    }

    @Override
    public void bindView(View localView, Context context, Cursor cursor) {

        ViewHolder vh = (ViewHolder)localView.getTag();

        int amount = cursor.getInt(DrinkLogsQuery.AMOUNT);
        int hydrationFactor = cursor.getInt(DrinkLogsQuery.HYDRATION_FACTOR);
        // A factor of 100 means the full amount counts, so the extra factor line is hidden.
        if (hydrationFactor == 100) {
            vh.txtHydrationFactor.setVisibility(View.GONE);
        } else {

            // The doubled percent sign prints a literal percent, so a factor of 80 on an amount of
            // 250 shows 80 %, the localized "of" string, then the rounded volume of 250 in the
            // current unit.
            vh.txtHydrationFactor.setText(String.format("%1$s %% %2$s %3$s",
                    hydrationFactor,
                    mContext.getString(R.string.of),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(amount, mUnit)));
            vh.txtHydrationFactor.setVisibility(View.VISIBLE);
        }

        // The main amount passes through MathUtils.getPercentage with the factor, while the factor
        // line above shows the raw amount.
        vh.txtIntakeAmount.setText(BaseUnitUtils.getRoundedLocalizedVolumeString(MathUtils.getPercentage(amount, hydrationFactor), mUnit));
        vh.intakeAmount = amount;

        long intakeTimeMs = cursor.getLong(DrinkLogsQuery.INTAKE_DATE_TIME);
        String intakeTime = FormatUtils.formatTimeString(intakeTimeMs, context);
        vh.txtIntakeTime.setText(intakeTime);

        // Declared final so the delete listener below can capture this row's id.
        final int idd = cursor.getInt(DrinkLogsQuery._ID);

        // Color View
        int defaultCupColor = cursor.getInt(DrinkLogsQuery.COLOR);
        // A stored color of -1 means no color, so the app default cup color is used.
        if (defaultCupColor == -1) {
            defaultCupColor = ConstUtils.getDefaultCupColor(mContext);
        }
        vh.color = defaultCupColor;

        // Delete Button
        vh.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suppress-observer parameter is added to the content URI. The listener runs
                // only after delete returns, so it can refresh the list itself.
                mActivity.getContentResolver().delete(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI),
                        "_id=?", new String[] { String.valueOf(idd)});
                if (mOnDeletedListener != null) {
                    mOnDeletedListener.onClick(view);
                }
            }
        });

        // Cup Image
        CupType cupType = CupHolder.getInstance().getCupTypeNullSafe(cursor.getInt(DrinkLogsQuery.CUP_TYPE_ID), mUnit, amount);
        // unit type 2 takes the fluid ounce maximum, all others the millilitre maximum
        int maximalVolume = mUnit == 2 ? cursor.getInt(DrinkLogsQuery.MAX_AMOUNT_FLOZ) : cursor.getInt(DrinkLogsQuery.MAX_AMOUNT_ML);
        // The row id is the key that lets cancelPotentialWork tell whether a recycled view's
        // running task belongs to this row.
        loadCupBitmap(vh.imgCupSize, idd, cursor.getInt(DrinkLogsQuery.CUP_THEME_ID), cupType.id, maximalVolume, amount, defaultCupColor, mUnit);
    }

    public void setOnDrinkLogDeletedListener(View.OnClickListener listener) {
        mOnDeletedListener = listener;
    }

    /**
     * Parameter order must match the indexes doInBackground reads: 0 id, 1 theme, 2 cup type, 3
     * maximal volume, 4 amount, 5 color, 6 unit type.
     */
    public void loadCupBitmap(ImageView imageView, int id, int cupThemeId, int cupTypeId, int maximalVolume, int amount, int color, int unitTypeId) {
        // Does nothing when the view already has a task for the same id.
        if (cancelPotentialWork(id, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            // The AsyncDrawable starts with a null bitmap and is installed before execute, so the
            // view already points at the new task while it runs.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), null, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(id, cupThemeId, cupTypeId, maximalVolume, amount, color, unitTypeId);
        }
    }

    /**
     * Returns true when the view has no task or its task was for another id and has been
     * cancelled, and false when a task for this id is already attached.
     */
    public static boolean cancelPotentialWork(int id, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            // The task's id stays 0 until doInBackground assigns params[0], so this comparison
            // reads that field.
            if (bitmapWorkerTask.id != id) {
                bitmapWorkerTask.cancel(true);
            } else {
                // a task for this id is already attached to this imageview
                return false;
            }
        }
        return true;
    }

    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Placeholder that links an image view to its loading task. The reference is weak, so the
     * drawable does not keep a finished or cancelled task reachable.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    static class BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;
        final DrinkLogCursorAdapter adapter;
        /**
         * Set from params[0] in doInBackground; the maximal volume, amount and clip limits are
         * also saved there for onPostExecute.
         */
        int id = 0;
        private int maxClipLevel;
        private int minClipLevel;
        private int maxAmount;
        private int amount;


        public BitmapWorkerTask(DrinkLogCursorAdapter adapter, ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            this.adapter = adapter;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(Integer... params) {
            Drawable result = null;
            int cupTypeId = params[2];
            // A cup type id missing from the map leaves the result null, so onPostExecute changes
            // nothing and the placeholder stays.
            CupType cupType = CupHolder.getInstance().cupTypes.get(cupTypeId);
            if (cupType != null) {
                amount = params[4];

                minClipLevel = cupType.minClipLevel;
                maxClipLevel = cupType.maxClipLevel;

                id = params[0];
                maxAmount = params[3];

                // The argument order is context, unit type (params[6]), theme (params[1]), cup
                // type id, maximal volume, amount, false, color (params[5]), false.
                result = CupDrawableUtils.getCupDrawable(adapter.mContext,
                            params[6],
                            params[1],
                            cupType.id,
                            maxAmount,
                            amount,
                            false,
                            params[5],
                            false);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A cancelled task drops its drawable so it cannot overwrite a view now bound to
            // another row.
            if (isCancelled()) {
                result = null;
            }

            if (imageViewReference != null && result != null) {
                final ImageView imageView = imageViewReference.get();

                final BitmapWorkerTask bitmapWorkerTask =
                        DrinkLogCursorAdapter.getBitmapWorkerTask(imageView);
                // Applies the drawable only if the view's current AsyncDrawable still points at
                // this task; a view rebound since then points at a newer task.
                if (this == bitmapWorkerTask && imageView != null) {

                    imageView.setImageDrawable(result);
                    // The level is worked out from the cup type's clip limits and the amount
                    // relative to the maximal volume.
                    imageView.setImageLevel(CupDrawableUtils.getCupDrawableLevel(minClipLevel, maxClipLevel, maxAmount, amount));
                }
            }
        }
    }

    /** {@link com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs} query parameters. */
    public interface DrinkLogsQuery {
        int _TOKEN = 9;

        /**
         * The order here fixes the column index constants below, from 0 for _id to 9 for
         * hydration_factor; changing one means changing the other.
         */
        String[] PROJECTION = {
                "_id",                                         // 0
                "amount",                                      // 1
                "intake_date_time", // 2
                "color", //3
                "title",
                "cup_type_id",
                "cup_theme_id",
                "max_amount_ml",
                "max_amount_floz",
                "hydration_factor"//9
        };

        int _ID = 0;
        int AMOUNT = 1;
        int INTAKE_DATE_TIME = 2;
        int COLOR = 3;
        int TITLE = 4;
        int CUP_TYPE_ID = 5;
        int CUP_THEME_ID = 6;
        int MAX_AMOUNT_ML = 7;
        int MAX_AMOUNT_FLOZ = 8;
        int HYDRATION_FACTOR = 9;

        /**
         * Oldest intake first.
         */
        String SORT = "intake_date_time ASC";
        /**
         * One placeholder; the caller supplies the is_deleted value to match.
         */
        String SELECTION = "is_deleted=?";
    }

    // cache view for faster rows

    static class ViewHolder {
        ImageView imgCupSize;
        TextView txtIntakeTime;
        /**
         * Raw logged amount before the hydration factor is applied, set in bindView.
         */
        int intakeAmount;
        /**
         * Color chosen in bindView after the -1 fallback to the default cup color.
         */
        int color;
        TextView txtIntakeAmount;
        ImageView btnDelete;
        TextView txtHydrationFactor;
    }
}
