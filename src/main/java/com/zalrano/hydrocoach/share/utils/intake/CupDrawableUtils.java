/*
 * Builds cup images from drawable resources that are looked up by name at run time. Resource names
 * are built from theme and type ids, and theme 10 uses a shorter pattern than the other themes.
 * The main getCupDrawable stacks an outer image over a tinted, bottom-clipped inner image and sets
 * the clip level through getCupDrawableLevel, using the cup type's clip range from CupHolder.
 * Notification icons are picked by name at one of three fill steps.
 */
package com.zalrano.hydrocoach.share.utils.intake;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

public class CupDrawableUtils {

  //region Cup drawable info
  public static String getCupSizePreviewDrawableName(int cupThemeId, int cupTypeId) {
    // Theme 10 yields cup_preview_10_<type>; other themes repeat the theme id before the type, so
    // theme 3 with type 5 gives cup_preview_3_35.
    return cupThemeId == 10
      ? String.format("cup_preview_%s_%s", cupThemeId, cupTypeId)
      : String.format("cup_preview_%s_%s%s", cupThemeId, cupThemeId, cupTypeId);
  }

  public static int getCupSizePreviewDrawableResId(Context context, int cupThemeId, int cupTypeId) {
    // getIdentifier returns 0 when no drawable has that name.
    return context.getResources().getIdentifier(getCupSizePreviewDrawableName(cupThemeId, cupTypeId), "drawable", context.getPackageName());
  }

  public static String getCupSizeDrawableName(int cupThemeId, int cupTypeId, boolean inner, boolean large) {
    return cupThemeId == 10
      ? String.format("cup_%s_%s_%s%s", cupThemeId, cupTypeId, inner ? "inner" : "outer", large ? "_large" : "")
      : String.format("cup_%s_%s%s_%s%s", cupThemeId, cupThemeId, cupTypeId, inner ? "inner" : "outer", large ? "_large" : "");
  }

  public static Drawable getCupDrawable(Context context, Cup cup, int unit, boolean setDrawableLevel, boolean isCupView) {
    return getCupDrawable(context, unit, cup.cupThemeId, cup.cupTypeId, cup.getMaxAmount(unit), cup.amount, setDrawableLevel, cup.color, isCupView, false);
  }

  public static Drawable getCupDrawable(Context context, int unit, int cupThemeId, int cupTypeId, int amountMax, int amountIntake, boolean setDrawableLevel, int cupColor, boolean isCupView) {
    return getCupDrawable(context, unit, cupThemeId, cupTypeId, amountMax, amountIntake, setDrawableLevel, cupColor, isCupView, false);
  }

  public static Drawable getCupDrawable(Context context, int unit, int cupThemeId, int cupTypeId, int amountMax, int amountIntake, boolean setDrawableLevel, int cupColor, boolean isCupView, boolean isLarge) {
    // A value of -1 marks an unset field: the theme falls back to 10, the type to a basic type
    // derived from intake and unit, and the max to the intake, which makes the level full.
    if (cupThemeId == -1) cupThemeId = 10;
    if (cupTypeId == -1) cupTypeId = CupType.getBasicCupTypeIdForMigration(amountIntake, unit);
    if (amountMax == -1) amountMax = amountIntake;

    Drawable drawableOuter = context.getResources().getDrawable(context.getResources().getIdentifier(getCupSizeDrawableName(cupThemeId, cupTypeId, false, isLarge), "drawable", context.getPackageName()));
    Drawable drawableInner = context.getResources().getDrawable(context.getResources().getIdentifier(getCupSizeDrawableName(cupThemeId, cupTypeId, true, isLarge), "drawable", context.getPackageName()));
    
    LayerDrawable result = null;
    if (drawableInner != null && drawableOuter != null) {
      // mutate gives this drawable its own state, so the color filter does not tint other
      // drawables loaded from the same resource.
      Drawable drawableInnerColor = drawableInner.mutate();
      drawableInnerColor.setColorFilter(cupColor == -1 ? CupColors.BLUE_500 : cupColor, PorterDuff.Mode.MULTIPLY);
      if (isCupView) {
        // The ClipDrawable shows the inner layer from the bottom up in proportion to its level out
        // of 10000, and the LayerDrawable passes its own level on to this child.
        result = new LayerDrawable(new Drawable[] { drawableOuter, new ClipDrawable(drawableInnerColor, Gravity.BOTTOM, ClipDrawable.VERTICAL) });
      } else {
        result = new LayerDrawable(new Drawable[] { drawableOuter, new ClipDrawable(drawableInnerColor, Gravity.BOTTOM, ClipDrawable.VERTICAL) });
      }

      if (setDrawableLevel) {
        // When cupTypeId is unknown, CupHolder falls back through other ids, so a clip range is
        // still found.
        CupType cupType = CupHolder.getInstance().getCupTypeNullSafe(cupTypeId, unit, amountIntake);
        int level = getCupDrawableLevel(cupType.minClipLevel, cupType.maxClipLevel, amountMax, amountIntake);
        result.setLevel(level);
      }
    }

    // Null when either layer was not loaded, so callers have to handle a null result.
    return result;
  }

  public static int getCupDrawableLevel(int minClipLevel, int maxClipLevel, int cupAmountMax, int cupAmountIntake) {
    if (cupAmountIntake <= 0) return 0;
    // The early returns also keep a cupAmountMax of 0 from reaching the division, because any
    // positive intake returns 10000 here.
    if (cupAmountIntake >= cupAmountMax) return 10000;

    // Maps intake linearly into the clip range: with min 2000, max 9000, a max amount of 500 and
    // an intake of 250, the result is 2000 + 7000 / 500 * 250 = 5500.
    return Math.round(minClipLevel + ((float) maxClipLevel - minClipLevel) / cupAmountMax * cupAmountIntake);
  }

  public static String getCupDrawableNameForNotification(int cupThemeId, int cupTypeId, int notificationLevel, boolean apiHigher20OrPro, boolean apiHigher20) {
    String prettyString = apiHigher20OrPro ? "pro_noti" : (apiHigher20 ? "noti_wear" : "noti");

    // Pro and newer-API icons drop the level suffix, while the plain variant for theme 10, type 2
    // and level 33 gives cup_noti_10_2_lvl33.
    return cupThemeId == 10
      ? String.format("cup_%s_%s_%s%s",     prettyString, cupThemeId, cupTypeId, apiHigher20OrPro ? "" : (notificationLevel == -1 ? "" : "_lvl" + notificationLevel))
      : String.format("cup_%s_%s_%s%s%s",   prettyString, cupThemeId, cupThemeId, cupTypeId, apiHigher20OrPro ? "" : (notificationLevel == -1 ? "" : "_lvl" + notificationLevel));
  }

  public static int getCupDrawableIdForNotification(Context context, int unit, Cup cup, boolean apiHigher20OrPro, boolean apiHigher20) {
    return getCupDrawableIdForNotification(context, cup.cupThemeId, cup.cupTypeId, cup.getMaxAmount(unit), cup.amount, apiHigher20OrPro, apiHigher20);
  }

  public static int getCupDrawableIdForNotification(Context context, int cupThemeId, int cupTypeId, int cupAmountMax, int cupAmountIntake, boolean apiHigher20OrPro, boolean apiHigher20) {
    int notificationLevel = 100;
    // With a max of 600, an intake below 300 gives 33, an intake below 500 gives 77, and anything
    // higher gives 100.
    if (cupAmountIntake < (cupAmountMax / 2f)) notificationLevel = 33;
    else if (cupAmountIntake < (cupAmountMax / 6f * 5)) notificationLevel = 77;

    return context.getResources().getIdentifier(getCupDrawableNameForNotification(cupThemeId, cupTypeId, notificationLevel, apiHigher20OrPro, apiHigher20), "drawable", context.getPackageName());
  }
  //endregion
}
