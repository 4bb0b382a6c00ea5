/*
 * Defines a fixed palette of opaque ARGB color ints, ten shades in each of nineteen color
 * families, used to tint cup images. CupDrawableUtils reads BLUE_500 as its default fill tint; the
 * class holds only constants.
 */
package com.zalrano.hydrocoach.share.utils.intake;

public class CupColors {
	/**
	 * Each value packs alpha, red, green and blue bytes in that order, so RED_500 = 0xFFF44336 has
	 * alpha 255, red 244, green 67 and blue 54.
	 */
	public static final int RED_50 = 0xFFFFEBEE;
	public static final int RED_100 = 0xFFFFCDD2;
	public static final int RED_200 = 0xFFEF9A9A;
	public static final int RED_300 = 0xFFE57373;
	public static final int RED_400 = 0xFFEF5350;
	public static final int RED_500 = 0xFFF44336;
	public static final int RED_600 = 0xFFE53935;
	public static final int RED_700 = 0xFFD32F2F;
	public static final int RED_800 = 0xFFC62828;
	public static final int RED_900 = 0xFFB71C1C;

	/**
	 * The leading 0xFF byte makes every shade fully opaque, and because the top bit is set, each
	 * constant is a negative Java int, which Android color APIs accept as is.
	 */
	public static final int PINK_50 = 0xFFFCE4EC;
	public static final int PINK_100 = 0xFFF8BBD0;
	public static final int PINK_200 = 0xFFF48FB1;
	public static final int PINK_300 = 0xFFF06292;
	public static final int PINK_400 = 0xFFEC407A;
	public static final int PINK_500 = 0xFFE91E63;
	public static final int PINK_600 = 0xFFD81B60;
	public static final int PINK_700 = 0xFFC2185B;
	public static final int PINK_800 = 0xFFAD1457;
	public static final int PINK_900 = 0xFF880E4F;

	/**
	 * Within a family the suffix runs from 50, the lightest shade, to 900, the darkest; compare
	 * PURPLE_50 = 0xFFF3E5F5 with PURPLE_900 = 0xFF4A148C.
	 */
	public static final int PURPLE_50 = 0xFFF3E5F5;
	public static final int PURPLE_100 = 0xFFE1BEE7;
	public static final int PURPLE_200 = 0xFFCE93D8;
	public static final int PURPLE_300 = 0xFFBA68C8;
	public static final int PURPLE_400 = 0xFFAB47BC;
	public static final int PURPLE_500 = 0xFF9C27B0;
	public static final int PURPLE_600 = 0xFF8E24AA;
	public static final int PURPLE_700 = 0xFF7B1FA2;
	public static final int PURPLE_800 = 0xFF6A1B9A;
	public static final int PURPLE_900 = 0xFF4A148C;

	/**
	 * There are ten shades per family, named 50 and then 100 to 900 in steps of a hundred, and the
	 * same suffix set recurs in every family below.
	 */
	public static final int DEEP_PURPLE_50 = 0xFFEDE7F6;
	public static final int DEEP_PURPLE_100 = 0xFFD1C4E9;
	public static final int DEEP_PURPLE_200 = 0xFFB39DDB;
	public static final int DEEP_PURPLE_300 = 0xFF9575CD;
	public static final int DEEP_PURPLE_400 = 0xFF7E57C2;
	public static final int DEEP_PURPLE_500 = 0xFF673AB7;
	public static final int DEEP_PURPLE_600 = 0xFF5E35B1;
	public static final int DEEP_PURPLE_700 = 0xFF512DA8;
	public static final int DEEP_PURPLE_800 = 0xFF4527A0;
	public static final int DEEP_PURPLE_900 = 0xFF311B92;

	/**
	 * Used as a PorterDuff MULTIPLY filter, a shade scales each channel of the cup fill, so light
	 * shades like INDIGO_50 change it only faintly.
	 */
	public static final int INDIGO_50 = 0xFFE8EAF6;
	public static final int INDIGO_100 = 0xFFC5CAE9;
	public static final int INDIGO_200 = 0xFF9FA8DA;
	public static final int INDIGO_300 = 0xFF7986CB;
	public static final int INDIGO_400 = 0xFF5C6BC0;
	public static final int INDIGO_500 = 0xFF3F51B5;
	public static final int INDIGO_600 = 0xFF3949AB;
	public static final int INDIGO_700 = 0xFF303F9F;
	public static final int INDIGO_800 = 0xFF283593;
	public static final int INDIGO_900 = 0xFF1A237E;

	/**
	 * BLUE_500 is the fill tint CupDrawableUtils falls back to when a cup's color is -1.
	 */
	public static final int BLUE_50 = 0xFFE3F2FD;
	public static final int BLUE_100 = 0xFFBBDEFB;
	public static final int BLUE_200 = 0xFF90CAF9;
	public static final int BLUE_300 = 0xFF64B5F6;
	public static final int BLUE_400 = 0xFF42A5F5;
	public static final int BLUE_500 = 0xFF2095F2;
	public static final int BLUE_600 = 0xFF1E88E5;
	public static final int BLUE_700 = 0xFF1976D2;
	public static final int BLUE_800 = 0xFF1565C0;
	public static final int BLUE_900 = 0xFF0D47A1;

	/**
	 * These are compile-time constants, so they are inlined into the classes that read them, and
	 * changing a value requires recompiling those classes.
	 */
	public static final int LIGHT_BLUE_50 = 0xFFE1F5FE;
	public static final int LIGHT_BLUE_100 = 0xFFB3E5FC;
	public static final int LIGHT_BLUE_200 = 0xFF81D4FA;
	public static final int LIGHT_BLUE_300 = 0xFF4FC3F7;
	public static final int LIGHT_BLUE_400 = 0xFF29B6F6;
	public static final int LIGHT_BLUE_500 = 0xFF03A9F4;
	public static final int LIGHT_BLUE_600 = 0xFF039BE5;
	public static final int LIGHT_BLUE_700 = 0xFF0288D1;
	public static final int LIGHT_BLUE_800 = 0xFF0277BD;
	public static final int LIGHT_BLUE_900 = 0xFF01579B;

	/**
	 * From CYAN_500 to CYAN_900 the red byte is zero, as in 0xFF00BCD4.
	 */
	public static final int CYAN_50 = 0xFFE0F7FA;
	public static final int CYAN_100 = 0xFFB2EBF2;
	public static final int CYAN_200 = 0xFF80DEEA;
	public static final int CYAN_300 = 0xFF4DD0E1;
	public static final int CYAN_400 = 0xFF26C6DA;
	public static final int CYAN_500 = 0xFF00BCD4;
	public static final int CYAN_600 = 0xFF00ACC1;
	public static final int CYAN_700 = 0xFF0097A7;
	public static final int CYAN_800 = 0xFF00838F;
	public static final int CYAN_900 = 0xFF006064;

	/**
	 * TEAL_500 to TEAL_900 likewise have a zero red byte, ending at TEAL_900 = 0xFF004D40.
	 */
	public static final int TEAL_50 = 0xFFE0F2F1;
	public static final int TEAL_100 = 0xFFB2DFDB;
	public static final int TEAL_200 = 0xFF80CBC4;
	public static final int TEAL_300 = 0xFF4DB6AC;
	public static final int TEAL_400 = 0xFF26A69A;
	public static final int TEAL_500 = 0xFF009688;
	public static final int TEAL_600 = 0xFF00897B;
	public static final int TEAL_700 = 0xFF00796B;
	public static final int TEAL_800 = 0xFF00695C;
	public static final int TEAL_900 = 0xFF004D40;

	/**
	 * getCupDrawable takes any color int as a tint and replaces only -1, so a cup color need not
	 * come from this table.
	 */
	public static final int GREEN_50 = 0xFFE8F5E9;
	public static final int GREEN_100 = 0xFFC8E6C9;
	public static final int GREEN_200 = 0xFFA5D6A7;
	public static final int GREEN_300 = 0xFF81C784;
	public static final int GREEN_400 = 0xFF66BB6A;
	public static final int GREEN_500 = 0xFF4CAF50;
	public static final int GREEN_600 = 0xFF43A047;
	public static final int GREEN_700 = 0xFF388E3C;
	public static final int GREEN_800 = 0xFF2E7D32;
	public static final int GREEN_900 = 0xFF1B5E20;

	/**
	 * The channel bytes fall toward the 900 shade, from LIGHT_GREEN_50 = 0xFFF1F8E9 to
	 * LIGHT_GREEN_900 = 0xFF33691E.
	 */
	public static final int LIGHT_GREEN_50 = 0xFFF1F8E9;
	public static final int LIGHT_GREEN_100 = 0xFFDCEDC8;
	public static final int LIGHT_GREEN_200 = 0xFFC5E1A5;
	public static final int LIGHT_GREEN_300 = 0xFFAED581;
	public static final int LIGHT_GREEN_400 = 0xFF9CCC65;
	public static final int LIGHT_GREEN_500 = 0xFF8BC34A;
	public static final int LIGHT_GREEN_600 = 0xFF7CB342;
	public static final int LIGHT_GREEN_700 = 0xFF689F38;
	public static final int LIGHT_GREEN_800 = 0xFF558B2F;
	public static final int LIGHT_GREEN_900 = 0xFF33691E;

	/**
	 * LIME_900 = 0xFF827717 is the darkest of its family, and its blue byte is the lowest of its
	 * three color channels.
	 */
	public static final int LIME_50 = 0xFFF9FBE7;
	public static final int LIME_100 = 0xFFF0F4C3;
	public static final int LIME_200 = 0xFFE6EE9C;
	public static final int LIME_300 = 0xFFDCE775;
	public static final int LIME_400 = 0xFFD4E157;
	public static final int LIME_500 = 0xFFCDDC39;
	public static final int LIME_600 = 0xFFC0CA33;
	public static final int LIME_700 = 0xFFAFB42B;
	public static final int LIME_800 = 0xFF9E9D24;
	public static final int LIME_900 = 0xFF827717;

	/**
	 * Yellow keeps red at or near 0xFF throughout and darkens mainly in blue, from YELLOW_50 =
	 * 0xFFFFFDE7 to YELLOW_900 = 0xFFF57F17.
	 */
	public static final int YELLOW_50 = 0xFFFFFDE7;
	public static final int YELLOW_100 = 0xFFFFF9C4;
	public static final int YELLOW_200 = 0xFFFFF59D;
	public static final int YELLOW_300 = 0xFFFFF176;
	public static final int YELLOW_400 = 0xFFFFEE58;
	public static final int YELLOW_500 = 0xFFFFEB3B;
	public static final int YELLOW_600 = 0xFFFDD835;
	public static final int YELLOW_700 = 0xFFFBC02D;
	public static final int YELLOW_800 = 0xFFF9A825;
	public static final int YELLOW_900 = 0xFFF57F17;

	/**
	 * Every amber shade keeps the red byte at 0xFF, and AMBER_600 = 0xFFFFB300 has a zero blue
	 * byte.
	 */
	public static final int AMBER_50 = 0xFFFFF8E1;
	public static final int AMBER_100 = 0xFFFFECB3;
	public static final int AMBER_200 = 0xFFFFE082;
	public static final int AMBER_300 = 0xFFFFD54F;
	public static final int AMBER_400 = 0xFFFFCA28;
	public static final int AMBER_500 = 0xFFFFC107;
	public static final int AMBER_600 = 0xFFFFB300;
	public static final int AMBER_700 = 0xFFFFA000;
	public static final int AMBER_800 = 0xFFFF8F00;
	public static final int AMBER_900 = 0xFFFF6F00;

	/**
	 * ORANGE_500 = 0xFFFF9800 and the darker orange shades after it all have a zero blue byte.
	 */
	public static final int ORANGE_50 = 0xFFFFF3E0;
	public static final int ORANGE_100 = 0xFFFFE0B2;
	public static final int ORANGE_200 = 0xFFFFCC80;
	public static final int ORANGE_300 = 0xFFFFB74D;
	public static final int ORANGE_400 = 0xFFFFA726;
	public static final int ORANGE_500 = 0xFFFF9800;
	public static final int ORANGE_600 = 0xFFFB8C00;
	public static final int ORANGE_700 = 0xFFF57C00;
	public static final int ORANGE_800 = 0xFFEF6C00;
	public static final int ORANGE_900 = 0xFFE65100;

	/**
	 * The 50 shade here, 0xFFFBE9E7, has red below 0xFF, while shades 100 to 400 all start with a
	 * red byte of 0xFF.
	 */
	public static final int DEEP_ORANGE_50 = 0xFFFBE9E7;
	public static final int DEEP_ORANGE_100 = 0xFFFFCCBC;
	public static final int DEEP_ORANGE_200 = 0xFFFFAB91;
	public static final int DEEP_ORANGE_300 = 0xFFFF8A65;
	public static final int DEEP_ORANGE_400 = 0xFFFF7043;
	public static final int DEEP_ORANGE_500 = 0xFFFF5722;
	public static final int DEEP_ORANGE_600 = 0xFFF4511E;
	public static final int DEEP_ORANGE_700 = 0xFFE64A19;
	public static final int DEEP_ORANGE_800 = 0xFFD84315;
	public static final int DEEP_ORANGE_900 = 0xFFBF360C;

	/**
	 * Brown shades fall in every channel from BROWN_50 = 0xFFEFEBE9 to BROWN_900 = 0xFF3E2723.
	 */
	public static final int BROWN_50 = 0xFFEFEBE9;
	public static final int BROWN_100 = 0xFFD7CCC8;
	public static final int BROWN_200 = 0xFFBCAAA4;
	public static final int BROWN_300 = 0xFFA1887F;
	public static final int BROWN_400 = 0xFF8D6E63;
	public static final int BROWN_500 = 0xFF795548;
	public static final int BROWN_600 = 0xFF6D4C41;
	public static final int BROWN_700 = 0xFF5D4037;
	public static final int BROWN_800 = 0xFF4E342E;
	public static final int BROWN_900 = 0xFF3E2723;

	/**
	 * Grey shades have equal red, green and blue bytes, as in GREY_500 = 0xFF9E9E9E, so a MULTIPLY
	 * tint with them darkens a fill without shifting its hue.
	 */
	public static final int GREY_50 = 0xFFFAFAFA;
	public static final int GREY_100 = 0xFFF5F5F5;
	public static final int GREY_200 = 0xFFEEEEEE;
	public static final int GREY_300 = 0xFFE0E0E0;
	public static final int GREY_400 = 0xFFBDBDBD;
	public static final int GREY_500 = 0xFF9E9E9E;
	public static final int GREY_600 = 0xFF757575;
	public static final int GREY_700 = 0xFF616161;
	public static final int GREY_800 = 0xFF424242;
	public static final int GREY_900 = 0xFF212121;

	/**
	 * In every blue grey shade, blue is the highest channel, as in BLUE_GREY_500 = 0xFF607D8B.
	 */
	public static final int BLUE_GREY_50 = 0xFFECEFF1;
	public static final int BLUE_GREY_100 = 0xFFCFD8DC;
	public static final int BLUE_GREY_200 = 0xFFB0BEC5;
	public static final int BLUE_GREY_300 = 0xFF90A4AE;
	public static final int BLUE_GREY_400 = 0xFF78909C;
	public static final int BLUE_GREY_500 = 0xFF607D8B;
	public static final int BLUE_GREY_600 = 0xFF546E7A;
	public static final int BLUE_GREY_700 = 0xFF455A64;
	public static final int BLUE_GREY_800 = 0xFF37474F;
	public static final int BLUE_GREY_900 = 0xFF263238;
}
