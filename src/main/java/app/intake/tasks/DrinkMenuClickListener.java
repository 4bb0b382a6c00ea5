/*
 * Handles the popup menu of one cup size on the intake screen, acting on the cup given at
 * construction. Creating a shortcut builds a pinned launcher shortcut labelled with the formatted
 * amount, with the cup drawn on a white background as its icon. Editing opens the cup editor with
 * the cup's current values as extras, and the inline-goal item is passed to the activity. Deleting
 * first drops the cup from the activity's selection, then either refuses for the default cup or
 * removes the cup's database node. Each handled item returns true and anything else returns false.
 */
package app.intake.tasks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import androidx.appcompat.app.AlertDialog;

import app.drinks.DrinkRepository;
import cups.CupDrawables;
import app.tornezo.ShortcutApi;
import app.units.AmountFormatter;
import app.units.UnitType;
import app.util.AmountComparator;

import java.util.ArrayList;

public final class DrinkMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final IntakeActivity activity;
    public final CupSize entry;

    public DrinkMenuClickListener(IntakeActivity activity, CupSize entry) {

        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        String LOG_TAG = IntakeActivity.TAG;
        IntakeActivity activity = this.activity;
        int itemId = item.getItemId();
        CupSize entry = this.entry;

        // Pinned shortcuts need API 26. On older devices, or when the launcher cannot pin, nothing
        // is created and the method falls through to return false.
        if (itemId == R.id.action_create_shortcut) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 26) {
                ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    UnitType unitType = activity.unitType;
                    // The amount is formatted in the activity's current unit and used as both the
                    // short and the long label.
                    String label = new AmountFormatter(unitType).format(entry.getAmount());
                    ShortcutInfo.Builder builder = ShortcutApi.newBuilder(activity, entry.getId())
                            .setShortLabel(label).setLongLabel(label)
                            .setActivity(new ComponentName(activity, MainActivity.class));
                    String id = entry.getId();
                    String mainTag = MainActivity.TAG;
                    // Launching the shortcut opens MainActivity with an intent that carries the
                    // cup id; the timestamp is taken now, when the shortcut is built, not when it
                    // is launched.
                    ShortcutInfo.Builder shortcutBuilder = builder.setIntent(MainActivity.createIntent(activity, 31,
                            System.currentTimeMillis(), false, androidx.fragment.app.s.e, id));
                    if (sdkInt >= 26) {
                        // Adaptive icon: the cup drawn centered on a white square.
                        int size = activity.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
                        Drawable drawable = CupDrawables.getCupDrawable(activity, entry, unitType, true, false);
                        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        // -1 is the ARGB int 0xFFFFFFFF, opaque white, so the whole square behind
                        // the cup is painted white.
                        paint.setColor(-1);
                        float sizeF = size;
                        canvas.drawRect(0.0F, 0.0F, sizeF, sizeF, paint);
                        int intrinsicHeight = drawable.getIntrinsicHeight();
                        int intrinsicWidth = drawable.getIntrinsicWidth();
                        // The cup is centred on the icon. For a 108 px icon and a 48 px wide
                        // drawable, left = (108 - 48) / 2 = 30, so the cup spans 30 to 78. A
                        // drawable larger than the icon gets a negative offset and is clipped
                        // equally on both sides.
                        int left = (int) ((size - intrinsicWidth) / 2.0F);
                        int top = (int) ((size - intrinsicHeight) / 2.0F);
                        drawable.setBounds(left, top, intrinsicWidth + left, intrinsicHeight + top);
                        drawable.draw(canvas);
                        ShortcutApi.setIcon(shortcutBuilder, Icon.createWithAdaptiveBitmap(bitmap));
                    } else {
                        // Legacy icon: the cup scaled down on a white circle.
                        int circleSize = activity.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_circle_size);
                        int bitmapSize = activity.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_bitmap_size);
                        Drawable drawable = CupDrawables.getCupDrawable(activity, entry, unitType, true, false);
                        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(-1);
                        float center = bitmapSize / 2.0F;
                        canvas.drawCircle(center, center, circleSize / 2.0F, paint);
                        // The cup is drawn at 70 percent of its intrinsic size to fit inside the
                        // circle; for example, 48 px becomes (int) 33.6 = 33 px.
                        int height = (int) (drawable.getIntrinsicHeight() * 0.7F);
                        int width = (int) (drawable.getIntrinsicWidth() * 0.7F);
                        int left = (int) ((bitmapSize - width) / 2.0F);
                        int top = (int) ((bitmapSize - height) / 2.0F);
                        drawable.setBounds(left, top, width + left, height + top);
                        drawable.draw(canvas);
                        ShortcutApi.setIcon(shortcutBuilder, Icon.createWithBitmap(bitmap));
                    }
                    // Asks the launcher to pin the built shortcut; true is returned whether or not
                    // the user then accepts.
                    NotificationChannels.requestPinShortcut(shortcutManager, shortcutBuilder.build());
                    return true;
                }
            }
        } else {
            if (itemId == R.id.action_edit) {
                UnitType unitType = activity.unitType;
                Intent intent = new Intent(activity, CupActivity.class);
                // The editor is seeded with the cup's current values; the amount is read through a
                // helper that is given 0 as its fallback.
                intent.putExtra("com.zalrano.hydrocoach.cupsizeid", entry.getId());
                intent.putExtra("com.zalrano.hydrocoach.cuptypeid", CupSize.getCupTypeIdSafely(entry, unitType));
                intent.putExtra("com.zalrano.hydrocoach.themeid", CupSize.getCupThemeIdSafely(entry));
                intent.putExtra("com.zalrano.hydrocoach.amount", CupSize.getAmountOrFallback(entry, 0));
                intent.putExtra("com.zalrano.hydrocoach.maxamount", CupSize.getMaxAmountSafely(entry, unitType));
                intent.putExtra("com.zalrano.hydrocoach.hydrationfactor", CupSize.getHydrationFactorSafely(entry));
                intent.putExtra("com.zalrano.hydrocoach.color", CupSize.getColorSafely(entry));
                intent.putExtra("com.zalrano.hydrocoach.title", entry.getTitle());
                // Mode 3 is passed to the editor, and the outcome comes back to the activity's
                // onActivityResult under request code 1009.
                intent.putExtra("com.zalrano.hydrocoach.mode", 3);
                activity.startActivityForResult(intent, 1009);
                return true;
            }
            if (itemId == R.id.action_show_inline_goal) {
                activity.showInlineGoal(entry);
                return true;
            }
            if (itemId == R.id.action_delete) {
                int mode = activity.mode;
                // The selection is updated before the default-cup check, so the cup is deselected
                // even when its deletion is refused below. In mode 3 the activity keeps a list of
                // selected ids and this id is removed from it. In mode 4 it keeps a single
                // selected id, which is reset to "-1" if it is this cup.
                if (mode == 3) {
                    if (activity.selectedCupIds.contains(entry.getId())) {
                        ArrayList<String> list = activity.selectedCupIds;
                        // indexOf finds the first matching id, so only one occurrence is removed
                        // if the list holds duplicates.
                        list.remove(list.indexOf(entry.getId()));
                    }
                } else if (mode == 4 && TextUtils.equals(activity.selectedCupId, entry.getId())) {
                    activity.selectedCupId = "-1";
                }
                String id = entry.getId();
                String defaultCupSizeId = activity.defaultCupSizeId;
                // The default cup size may not be deleted. When its id matches, a cancelable
                // dialog explains why and the database is left unchanged.
                if (defaultCupSizeId != null && AmountComparator.areEqual(defaultCupSizeId, id)) {
                    // This cup size cannot be deleted; explain why instead.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    String title = activity.getString(R.string.intake_default_cup_title);
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage(activity.getString(R.string.intake_default_cup_message));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton(activity.getString(android.R.string.ok), new DialogDismissListener(3));
                    dialogBuilder.create().show();
                    return true;
                }
                // Writing null to the cup's reference removes that node from the Realtime
                // Database.
                DrinkRepository.cupSizeRef(id).setValue(null);
                return true;
            }
        }
        // Reached for any other item, or when no shortcut could be created; returning false leaves
        // the click unconsumed.
        return false;
    }
}
