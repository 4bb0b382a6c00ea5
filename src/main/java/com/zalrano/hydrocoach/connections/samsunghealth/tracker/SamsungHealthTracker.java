/*
 * Builds and posts a Samsung Health tracker tile and reacts to tracker lifecycle events.
 * Subscription and tile-request events hand off to SamsungHealthTrackerUpdateService, which
 * constructs this class with a Context and calls updateTile with the user's state. updateTile
 * lazily obtains a TrackerTileManager through initTileManager. It then builds either a login tile
 * or an intake tile, with texts cut to fixed lengths, sets the icon and posts the tile. The tile
 * manager field is the only instance state: it is created once and reused.
 */
package com.zalrano.hydrocoach.connections.samsunghealth.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.share.utils.VolumeFormatter;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.UiUtils;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

/**
 * The tracker is responsible for updating tiles in Samsung Health tracker.
 */
public class SamsungHealthTracker implements TrackerEventListener {


    // region Variables

    private static final String TAG = "SamsungHealthTracker22";
    /**
     * Null until initTileManager succeeds. The no-arg constructor leaves it null, so the first
     * onCreate or updateTile call creates it.
     */
    private TrackerTileManager mTrackerTileManager = null;
    /**
     * Default tile id, used by the event callbacks and whenever updateTile receives an empty tile
     * id.
     */
    public static final String TILE_ID = "hydrocoach_tile";

    // endregion

    // region Life-cycle

    public SamsungHealthTracker() {
    }

    /**
     * Creates the tile manager eagerly; a failure is only logged, and updateTile tries again
     * later.
     */
    public SamsungHealthTracker(Context c) {
        Logger.info(TAG, "MyTracker()");
        initTileManager(c);
    }

    // endregion

    // region Methods

    private TrackerTile buildLoginTile(Context context, String trackerId, String tileId) {
        // Tile for signed-out users: both a content tap and the button open MainActivity, and the
        // button label is cut to 14 characters.
        return new TrackerTile(context, trackerId, tileId, 0)
                .setTitle(R.string.app_name)
                .setContentIntent( 0, MainActivity.createIntent(context, 40) )
                .setButtonIntent( optimizeTextLength(context.getString(R.string.logon_login_button), 14), 0, MainActivity.createIntent(context, 40) )
                .setContentColor(UiUtils.getThemeColor(context, R.attr.hc_accent, R.color.hc_light_accent));
    }

    /**
     * The formatter leaves the unit out of the value so value and unit can sit in separate fields.
     * The value is capped at 7 characters, the unit at 5 and the button at 14, so a formatted
     * value of "12345.678" shows as "12345.6".
     */
    private TrackerTile buildTile(Context context, String trackerId, String tileId, long amountInMl, int ifu) {
        // formatter
        VolumeFormatter vF = VolumeFormatter.forUnit(ifu).withUnitInValue(false);

        // value
        String value = vF.format(amountInMl);

        // unit
        String unit = vF.getUnit();

        return new TrackerTile(context, trackerId, tileId, 2)
                .setTitle(optimizeTitleText(context, R.string.date_formatted_today))
                .setContentValue(optimizeTextLength(value, 7))
                .setContentUnit(optimizeTextLength(unit, 5))
                .setButtonIntent( optimizeTextLength(context.getString(R.string.diary_button_add_drink), 14), 0, MainActivity.createAddDrinkIntent(context, 40) )
                .setContentIntent( 0, MainActivity.createIntent(context, 40) )
                .setContentColor(UiUtils.getThemeColor(context, R.attr.hc_accent, R.color.hc_light_accent));
    }

    /**
     * Returns true at once when a manager already exists. Otherwise it constructs one directly. If
     * that throws IllegalArgumentException, it initializes the Shealth SDK with the context and
     * tries once more. Any exception on that second attempt leaves the field null and returns
     * false, so callers skip posting.
     */
    private boolean initTileManager(Context c) {
        if ( mTrackerTileManager != null )
            return true;

        try {
            mTrackerTileManager = new TrackerTileManager(c);
        } catch (IllegalArgumentException e) {
            mTrackerTileManager = null;
            Logger.error(TAG, "error creating TrackerTileManager ", e);
        }
        // The second attempt runs only when the first left no manager.
        if (mTrackerTileManager == null) {
            try {
                Shealth shealth = new Shealth();
                shealth.initialize(c);
                mTrackerTileManager = new TrackerTileManager(c);
            } catch(Exception e) {
                mTrackerTileManager = null;
                Logger.error(TAG, "failed to init tile manager", e);
            }
        }


        return (mTrackerTileManager != null);
    }

    /**
     * Returns "" for null or empty input, otherwise the first max characters. For example, "Add
     * drink now please" with max 14 gives "Add drink now ".
     */
    private static String optimizeTextLength(String s, int max) {
        if (TextUtils.isEmpty(s))
            return "";
        return s.substring(0, Math.min(s.length(), max));
    }

    /**
     * Returns a resource id rather than text. The given id is kept if its string is non-empty and
     * at most 15 characters; otherwise the app name id is used.
     */
    private static int optimizeTitleText(Context c, int applicationTitle) {
        String defaultTitle = c.getString(applicationTitle);
        if (!TextUtils.isEmpty(defaultTitle) && defaultTitle.length() <= 15)
            return applicationTitle;

        return R.string.app_name;
    }

    // endregion

    // region Event overrides

    @Override
    public void onCreate(Context c, String s) {
        Logger.info(TAG, "onCreate(" + s + ")");

        // Creation only makes sure a tile manager exists; no tile is posted here.
        initTileManager(c);
    }

    @Override
    public void onPaused(Context c, String s) {
        Logger.info(TAG, "onPaused(" + s + ")");
    }

    @Override
    public void onSubscribed(Context c, String s) {
        Logger.info(TAG, "onSubscribed(" + s + ")");

        Logger.info(TAG, "onSubscribed - update health tracker");
        // Subscribing triggers an immediate refresh with the default tile id.
        SamsungHealthTrackerUpdateService.update(c, s, TILE_ID);
    }

    @Override
    public void onTileRemoved(Context c, String s, String s2) {
        Logger.info(TAG, "onTileRemoved(" + s + ", " + s2 + ")");
    }

    @Override
    public void onTileRequested(Context c, String s, String s2) {
        Logger.info(TAG, "onTileRequested(" + s + ", " + s2 + ")");

        Logger.info(TAG, "onTileRequested - update health tracker");
        // The requested tile id in s2 is not used; the refresh always targets TILE_ID.
        SamsungHealthTrackerUpdateService.update(c, s, TILE_ID);
    }

    @Override
    public void onUnsubscribed(Context c, String s) {
        Logger.info(TAG, "onUnsubscribed(" + s + ")");
    }

    // endregion


    public void updateTile(Context c, String trackerId, String tileId, boolean loginTile, long amountInMl, int ifu ) {
        // A missing context or tracker id makes the call a silent no-op.
        if ( c == null || TextUtils.isEmpty(trackerId) )
            return;
        // An ifu of -1 is accepted only for the login tile. The update service passes -1 exactly
        // when the user is signed out.
        if (!loginTile && ifu == -1 )
            return;
        // Without a manager there is nothing to post to.
        if (!initTileManager(c) )
            return;

        String tId = TextUtils.isEmpty(tileId) ? TILE_ID : tileId;

        // build tile
        TrackerTile item = (loginTile) ? buildLoginTile(c, trackerId, tId) : buildTile(c, trackerId, tId, amountInMl, ifu);

        // draw tile icon
        try {
            // An icon failure is logged and reported, but posting is still attempted.
            item.setIcon(R.drawable.ic_launcher_30dp);
        } catch (Exception e) {
            Logger.error(TAG, "failed to set icon for trackerId: " + trackerId + ", tileId: " + tId, e);
            ErrorReporter.report(e);
        }

        // post tile
        try {
            // Posting errors are caught, logged and reported rather than thrown back to the
            // calling service.
            mTrackerTileManager.post(item);
        } catch (Exception e) {
            Logger.error(TAG, "failed to post tracker tile for trackerId: " + trackerId + ", tileId: " + tId, e);
            ErrorReporter.report(e);
        }
    }

}
