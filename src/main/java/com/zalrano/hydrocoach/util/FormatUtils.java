/*
 * Turns a diary day into a header label. It uses the localized word for today, yesterday or
 * tomorrow when the day matches one of them. Otherwise it gives the short weekday name followed by
 * the date in the device's date format.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.BaseFormatUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;

public class FormatUtils extends BaseFormatUtils {

    public static String formatDayHeader(DiaryDay day, Context context) {

        return day.isToday() ? context.getResources().getString(R.string.date_formatted_today) :
            DiaryDayUtils.isYesterday(context, day) ? context.getResources().getString(R.string.date_formatted_yesterday) :
            DiaryDayUtils.isTomorrow(context, day) ? context.getResources().getString(R.string.date_formatted_tomorrow) :
            day.getDay().dayOfWeek().getAsShortText() + " " + DateFormat.getDateFormat(context).format(day.getDay().getMillis());
    }
}
