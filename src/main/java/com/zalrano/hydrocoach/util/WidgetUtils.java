/*
 * Builds the RemoteViews for the app's home-screen widgets from today's intake, target and
 * reminder state, and pushes them to every placed widget. Each builder first checks that the
 * account is authenticated and set up. If not, it shows a not-registered layout that opens
 * MainActivity. The pie, pro pie and flipper pie page share one pipeline: read today's DiaryDay,
 * sum the intake, pick a target for now, derive a success level and color, render a HydrationPie
 * bitmap, then switch detail views by reminder state. pushUpdate walks the five provider classes,
 * and the view flipper keeps its current page in PreferenceHepler between updates.
 */
package com.zalrano.hydrocoach.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.share.utils.intake.Cup;
import com.zalrano.hydrocoach.share.utils.intake.CupDrawableUtils;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.HydrationPie;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.WidgetOneCupsConfigActivity;
import com.zalrano.hydrocoach.ui.WidgetThreeCupsConfigActivity;
import com.zalrano.hydrocoach.ui.widget.CupsizeRemoteViewService;
import com.zalrano.hydrocoach.ui.widget.DrinkLogRemoteViewService;
import com.zalrano.hydrocoach.ui.widget.HydroCoachBarAppWidgetProvider;
import com.zalrano.hydrocoach.ui.widget.HydrocoachOneCupAppWidgetProvider;
import com.zalrano.hydrocoach.ui.widget.HydrocoachPieAppWidgetProvider;
import com.zalrano.hydrocoach.ui.widget.HydrocoachProPieAppWidgetProvider;
import com.zalrano.hydrocoach.ui.widget.HydrocoachViewFlipperAppWidgetProvider;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.target.DailyTargetHolder;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Holds only static members and keeps no state of its own. Every builder inflates a new
 * RemoteViews and re-reads preferences and intake data on each call, so every widget update
 * reflects the stored data at that moment.
 */
public class WidgetUtils
{
	private static final String TAG = LogUtils.makeLogTag(WidgetUtils.class);

	/**
	 * Builds the bar widget. For a set-up account it shows one of four panels: reminder off,
	 * detail with countdown, countdown until reminders start, or target reached. The choice
	 * depends on the day's reminder setting, the current time against the day's reminding window,
	 * and whether intake is still below the full day target. The text color comes from the
	 * intraday success level. Tapping the widget opens MainActivity, and the drink button opens it
	 * with extras for the drink flow.
	 */
	public static RemoteViews getBarWidgetRemoteView(Context context){

        // Request code 3 with the same MainActivity intent appears in every builder here. Because
        // PendingIntent matching uses the request code and intent equality, these calls all
        // resolve to one PendingIntent.
        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_bar);


        //registered user and setup done?
		if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)){
			// One timestamp is read and reused for every window test below, so the in-window,
			// before-start and after-end checks all judge the same instant.
			long currentTimeMillis = System.currentTimeMillis();

			DiaryDay today = DiaryDayUtils.getDiaryDayOfNow(context);
			int intakeOfDay = HydrationUtils.getSumIntakeAmountOfDay(context, today);
			boolean inReminderTime = today.isTimeInRemindingTimes(currentTimeMillis);
			boolean reminderOn = DiaryDayUtils.getHasReminderSettingForDay(context, today);

			int targetOfDay = DailyTargetHolder.getInstance().get(context, today).getTargetAmount();
			ArrayList<Interval> todayTargetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
			// The value named currentTime is the target amount getCurrentExactTargetAmount derives
			// from the day's target. It is compared with intake and the default target intervals
			// to get the intraday success level. Unlike the pie builders, the bar uses this
			// intraday level in every state, even after the reminding window.
			int currentTime = HydrationUtils.getCurrentExactTargetAmount(context, targetOfDay);
			int daySuccessLevel = HydrationUtils.getTodayActualSuccessLevel(todayTargetIntervals, intakeOfDay, currentTime);
			int statusColor = HydrationUtils.getTargetColor(context, daySuccessLevel);


			// The remaining amount to the next interval is computed from the actual intake
			// intervals. Only the in-window and after-end panels display it.
			ArrayList<Interval> todayRealIntervals = HydrationUtils.getIntakeIntervals(context, today);
			int remanningAmountToNextInterval = HydrationUtils.getRemainingAmountUntilNextInterval(context, today, todayRealIntervals);

			remoteView.setTextColor(R.id.txtNextTargetAmount, statusColor);


			remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
			remoteView.setViewVisibility(R.id.widgetContentlayout, View.VISIBLE);

            // The separator is made visible here as the default. Only the before-reminder-start
            // branch hides it again, together with the amount text.
            remoteView.setViewVisibility(R.id.imgSeperator, View.VISIBLE);


			// Branch order matters here. The reminder-off check runs first, so with reminders off
			// that panel wins even inside the reminding window. Every branch except the last also
			// needs intake below the full day target. Once intake reaches it, for example 2000 of
			// 2000, the target-reached panel shows at any time of day.
			if (!reminderOn && intakeOfDay < targetOfDay){
				remoteView.setViewVisibility(R.id.widgetReminderOffLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.widgetTargetReachedLayout, View.GONE);
				remoteView.setViewVisibility(R.id.widgetDetailLayout, View.GONE);

			} else if (inReminderTime && intakeOfDay < targetOfDay){

				remoteView.setViewVisibility(R.id.widgetTargetReachedLayout, View.GONE);
				remoteView.setViewVisibility(R.id.widgetDetailLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.txtReminderStart, View.GONE);
				remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.VISIBLE);
				remoteView.setViewVisibility(R.id.widgetReminderOffLayout, View.GONE);

				// The countdown text is the start of the next interval from
				// getNextIntervalStartDateTime, formatted by FormatUtils for this context.
				remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
						HydrationUtils.getNextIntervalStartDateTime(context), context));

				String nextAmount = BaseUnitUtils.getRoundedLocalizedVolumeString(remanningAmountToNextInterval,
				AccountPreferences.getInstance(context).getDefaultUnitTypeId());
				remoteView.setTextViewText(R.id.txtNextTargetAmount, nextAmount);

			} else if (today.isTimeBeforeReminderStart(currentTimeMillis) && intakeOfDay < targetOfDay){

                // Before reminders start, the countdown is shown and the reminder start text takes
                // the place of the amount, so the amount and separator are hidden.
                remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                        HydrationUtils.getNextIntervalStartDateTime(context), context));
                //before reminder start time, display countdown

				remoteView.setViewVisibility(R.id.widgetTargetReachedLayout, View.GONE);
				remoteView.setViewVisibility(R.id.widgetDetailLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.txtReminderStart, View.VISIBLE);
				remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.GONE);
                remoteView.setViewVisibility(R.id.imgSeperator, View.GONE);
				remoteView.setViewVisibility(R.id.widgetReminderOffLayout, View.GONE);
			} else if (today.isTimeAfterReminderEnd(currentTimeMillis) && intakeOfDay < targetOfDay){

				// After the window ends while still below target, the amount stays visible. No
				// next interval is pending, so the countdown shows the fixed placeholder "-- : --
				// ".
				remoteView.setViewVisibility(R.id.widgetTargetReachedLayout, View.GONE);
				remoteView.setViewVisibility(R.id.widgetDetailLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.txtReminderStart, View.GONE);
				remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.VISIBLE);
				remoteView.setViewVisibility(R.id.widgetReminderOffLayout, View.GONE);

				String nextAmount = BaseUnitUtils.getRoundedLocalizedVolumeString(remanningAmountToNextInterval,
						AccountPreferences.getInstance(context).getDefaultUnitTypeId());
				remoteView.setTextViewText(R.id.txtNextTargetAmount, nextAmount);

				remoteView.setTextViewText(R.id.txtCountdown, "-- : -- ");

			} else {
				// This panel shows when intake is at or above the day target. It also shows when
				// intake is below target but none of the three time checks matched.
				remoteView.setViewVisibility(R.id.widgetTargetReachedLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.widgetDetailLayout, View.GONE);
				remoteView.setViewVisibility(R.id.widgetReminderOffLayout, View.GONE);
			}

			// The tap on the whole layout is set after the panel choice, so every panel opens the
			// app.
			remoteView.setOnClickPendingIntent(R.id.widgetlayout, openActivityIntent);

			//BUTTON TO ADD INTAKE IMMEDIATLY

            // SET BUTTON STATES
            Intent startAddIntakeIntent = new Intent(context, MainActivity.class);
            // These three boolean extras are read by MainActivity. Request code 4 with
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this button and replaces its extras
            // on each rebuild.
            startAddIntakeIntent.putExtra("no_sync", true);
            startAddIntakeIntent.putExtra("start_drink_activity", true);
            startAddIntakeIntent.putExtra("from_widget", true);
            PendingIntent openAddIntakeDialogIntent = PendingIntent.getActivity(context, 4,
                    startAddIntakeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)){
				// Only the drink button gets this intent; other taps keep the plain
				// openActivityIntent.
				remoteView.setOnClickPendingIntent(R.id.btnDrinkNow, openAddIntakeDialogIntent);
			}


		} else {
			//not registered view
			remoteView.setViewVisibility(R.id.layout_not_registered, View.VISIBLE);
			// In the not-registered state the content is hidden behind the prompt, and the whole
			// layout still opens the app.
			remoteView.setViewVisibility(R.id.widgetContentlayout, View.GONE);

			remoteView.setOnClickPendingIntent(R.id.widgetlayout, openActivityIntent);
		}

        return remoteView;
	}

	/**
	 * Builds the small pie widget. Inside the reminding window with intake below the day target,
	 * the pie and balance use the target expected by now and the intraday success level. Otherwise
	 * they use the full day target and the whole-day success level from the balance. The detail
	 * area below the pie then shows reminder off, next amount with countdown, countdown to
	 * reminder start, or a mascot for the day's level.
	 */
	public static RemoteViews getPieWidgetRemoteView(Context context){

        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_pie);

		if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)){
			remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
			remoteView.setViewVisibility(R.id.imgHydrationPie, View.VISIBLE);
			remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.VISIBLE);

			long currentTimeMillis = System.currentTimeMillis();
			// The day is looked up from the same timestamp used for the window checks, so the day
			// and the time tests agree even near midnight.
			DiaryDay today = DiaryDayUtils.getDiaryDayByTime(context, new DateTime(currentTimeMillis));

			boolean inReminderTime = today.isTimeInRemindingTimes(currentTimeMillis);
			boolean reminderOn = DiaryDayUtils.getHasReminderSettingForDay(context, today);
			// This negation decides the reminder-off panel and clears the pie's last init flag.
			boolean noReminderDueToFilters = !reminderOn;

			int todayIntake = HydrationUtils.getSumIntakeAmountOfDay(context, today);
			int todayTarget = DailyTargetHolder.getInstance().get(context, today).getTargetAmount();

			int currentTargetAmount;
			// Example: with a day target of 2000 and intake 800 inside the window, the target
			// comes from getCurrentExactTargetAmount. With intake 2100, or at any time outside the
			// window, it stays 2000.
			if (inReminderTime && todayIntake < todayTarget){
				currentTargetAmount = HydrationUtils.getCurrentExactTargetAmount(context, todayTarget);
			} else {
				currentTargetAmount = todayTarget;
			}

			// The balance compares intake with the chosen target. It feeds getDaySuccessLevel only
			// outside the intraday case below.
			int actualBalance = HydrationUtils.getBalanceOfDay(todayIntake, currentTargetAmount);
			ArrayList<Interval> todayTargetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
			ArrayList<Interval> todayRealIntervals = HydrationUtils.getIntakeIntervals(context, today);

			int daySuccessLevel;

			if (inReminderTime && todayIntake < todayTarget){
				// The intraday level compares intake against the default target intervals and the
				// target expected by now. The same condition as the target choice selects it, so
				// the two always match.
				daySuccessLevel = HydrationUtils.getTodayActualSuccessLevel(todayTargetIntervals, todayIntake, currentTargetAmount);
			} else {
				daySuccessLevel = HydrationUtils.getDaySuccessLevel(actualBalance);
			}

			int statusColor = HydrationUtils.getTargetColor(context, daySuccessLevel);

			int remanningAmountToNextInterval = HydrationUtils.getRemainingAmountUntilNextInterval(context, today, todayRealIntervals);

            // The pie uses the widget-specific thickness and spacing dimensions. The final
            // argument is the constant true.
            HydrationPie hydrationPie = new HydrationPie(context,
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_thickness),
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_target_thickness),
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_graph_spacing),
                    context.getResources().getDimension(R.dimen.hydration_pie_background_thickness),
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_overflow_thickness),
                    true);

            // The default intervals are requested again here instead of reusing
            // todayTargetIntervals. The last flag is true only inside the window, below target and
            // with reminders on.
            hydrationPie.init(
                    HydrationUtils.getDefaultTargetIntervals(context, today), // Intervals
                    todayIntake,        // Intake of the day
                    currentTargetAmount,  // Target amount of hydration.
                    statusColor, //statusColor
                    inReminderTime && todayIntake < todayTarget && !noReminderDueToFilters);


            // Convert the dips to device pixels.
            float widgetRes = 200;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Converts 200 dp to pixels for a square bitmap. At density 2.0 that gives 400 by 400
            // pixels; at 1.5 it gives 300.
            int pieSize = Math.round(widgetRes * metrics.density);
            Bitmap image = hydrationPie.getBitmap(pieSize, pieSize);

            remoteView.setImageViewBitmap(R.id.imgHydrationPie, image);

			// setup display
			if (noReminderDueToFilters && todayIntake < todayTarget){
				// Reminder-off state: the next amount, reminder start, mascot and countdown are
				// hidden, leaving only the reminder-off panel under the pie.
				remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.GONE);
				remoteView.setViewVisibility(R.id.reminderStartLayout, View.GONE);
				remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.GONE);
				remoteView.setViewVisibility(R.id.txtCountdown, View.GONE);
				remoteView.setViewVisibility(R.id.reminderOffLayout, View.VISIBLE);

			} else if (inReminderTime && todayIntake < todayTarget){

				// Inside the window, the countdown to the next interval and the remaining amount
				// are shown, with the amount drawn in the status color.
				remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                        HydrationUtils.getNextIntervalStartDateTime(context), context));

				remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.reminderStartLayout, View.GONE);
				remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.GONE);
				remoteView.setViewVisibility(R.id.txtCountdown, View.VISIBLE);
				remoteView.setViewVisibility(R.id.reminderOffLayout, View.GONE);

				String nextAmount = BaseUnitUtils.getRoundedLocalizedVolumeString(remanningAmountToNextInterval,
				AccountPreferences.getInstance(context).getDefaultUnitTypeId());

				remoteView.setTextViewText(R.id.txtNextTargetAmount, nextAmount);
				remoteView.setTextColor(R.id.txtNextTargetAmount, statusColor);

			} else if (today.isTimeBeforeReminderStart(currentTimeMillis) && todayIntake < currentTargetAmount){

				// This branch tests intake against currentTargetAmount. That value holds the full
				// day target whenever inReminderTime is false.
				remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                        HydrationUtils.getNextIntervalStartDateTime(context), context));

				remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.GONE);
				remoteView.setViewVisibility(R.id.reminderStartLayout, View.VISIBLE);
				remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.GONE);
				remoteView.setViewVisibility(R.id.txtCountdown, View.VISIBLE);
				remoteView.setViewVisibility(R.id.reminderOffLayout, View.GONE);

			} else {
				// Maps the success level to a mascot. Level 20 gives okay, 30 bad and 40 overfill.
				// Any other value, for example 10, falls to the good mascot.
				switch(daySuccessLevel){
				case 20:
					//okay
					remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_okay);
					break;
				case 30:
					//Bad
					remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_bad);
					break;
				case 40:
					//overfill
					remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_overfill);
					break;
				default:
					//good
					remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_good);
					break;
				}

				remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.GONE);
				remoteView.setViewVisibility(R.id.reminderStartLayout, View.GONE);
				// Only in this final state is the mascot detail shown, with the countdown and
				// amounts hidden.
				remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.VISIBLE);
				remoteView.setViewVisibility(R.id.txtCountdown, View.GONE);
				remoteView.setViewVisibility(R.id.reminderOffLayout, View.GONE);

			}

			// Tapping the pie layout opens the app. The not-registered branch attaches the same
			// intent to the same layout.
			remoteView.setOnClickPendingIntent(R.id.widgetHydrationPielayout, openActivityIntent);
		} else {
			//not registered view
			remoteView.setViewVisibility(R.id.layout_not_registered, View.VISIBLE);
			// Without a set-up account the pie image and amount are hidden and only the
			// registration prompt remains.
			remoteView.setViewVisibility(R.id.imgHydrationPie, View.GONE);
			remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.GONE);
            remoteView.setOnClickPendingIntent(R.id.widgetHydrationPielayout, openActivityIntent);
		}

        return remoteView;
	}

    /**
     * Builds the larger pro pie widget. It runs the same pie pipeline as getPieWidgetRemoteView
     * with a 275 dp bitmap and adds three cup buttons filled from stored cups. On a premium
     * account a cup tap goes straight to NotificationUtils' direct-drink intent. Otherwise it gets
     * the pro PendingIntent and a pro badge. Empty slots become configure buttons that open
     * WidgetThreeCupsConfigActivity for this widget id.
     */
    public static RemoteViews getProPieWidgetRemoteView(Context context, int widgetId){

        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_pro_pie);

        // Either check failing gives the not-registered view. Here the tap is attached to the
        // prompt itself, not the whole layout.
        if (!AccountUtils.isAuthenticated(context) || !AccountUtils.isSetupDone(context)){
            //not registered view
            remoteView.setViewVisibility(R.id.layout_not_registered, View.VISIBLE);
            remoteView.setViewVisibility(R.id.imgHydrationPie, View.GONE);
            remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.GONE);
            remoteView.setViewVisibility(R.id.widgetIntakeLayout, View.GONE);

            remoteView.setOnClickPendingIntent(R.id.layout_not_registered, openActivityIntent);

        } else {

            remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
            remoteView.setViewVisibility(R.id.imgHydrationPie, View.VISIBLE);
            remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widgetIntakeLayout, View.VISIBLE);

            // The premium flag is read once and later decides each cup's tap action, drawable
            // style and badge.
            boolean isPremium = AccountPreferences.getInstance(context).getIsPremium();


            long currentTimeMillis = System.currentTimeMillis();
            // The unit type is read once and reused for the next amount, the cup labels and the
            // cup drawables.
            int intakeUnitType = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

            DiaryDay today = DiaryDayUtils.getDiaryDayByTime(context, new DateTime(currentTimeMillis));

            boolean inReminderTime = today.isTimeInRemindingTimes(currentTimeMillis);
            boolean reminderOn = DiaryDayUtils.getHasReminderSettingForDay(context, today);
            boolean noReminderDueToFilters = !reminderOn;

            int todayIntake = HydrationUtils.getSumIntakeAmountOfDay(context, today);
            int todayTarget = DailyTargetHolder.getInstance().get(context, today).getTargetAmount();

            int currentTargetAmount;
            if (inReminderTime && todayIntake < todayTarget){
                currentTargetAmount = HydrationUtils.getCurrentExactTargetAmount(context, todayTarget);
            } else {
                currentTargetAmount = todayTarget;
            }

            // The balance and the two interval lists follow the same rules as in the small pie
            // widget.
            int actualBalance = HydrationUtils.getBalanceOfDay(todayIntake, currentTargetAmount);
            ArrayList<Interval> todayTargetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
            ArrayList<Interval> todayRealIntervals = HydrationUtils.getIntakeIntervals(context, today);

            int daySuccessLevel;

            if (inReminderTime && todayIntake < todayTarget){
                daySuccessLevel = HydrationUtils.getTodayActualSuccessLevel(todayTargetIntervals, todayIntake, currentTargetAmount);
            } else {
                daySuccessLevel = HydrationUtils.getDaySuccessLevel(actualBalance);
            }

            int statusColor = HydrationUtils.getTargetColor(context, daySuccessLevel);

            int remanningAmountToNextInterval = HydrationUtils.getRemainingAmountUntilNextInterval(context, today, todayRealIntervals);

            HydrationPie hydrationPie = new HydrationPie(context,
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_thickness),
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_target_thickness),
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_graph_spacing),
                    context.getResources().getDimension(R.dimen.hydration_pie_background_thickness),
                    context.getResources().getDimension(R.dimen.hydration_pie_widget_overflow_thickness),
                    true);

            hydrationPie.init(
                    HydrationUtils.getDefaultTargetIntervals(context, today), // Intervals
                    todayIntake,        // Intake of the day
                    currentTargetAmount,  // Target amount of hydration.
                    statusColor, //statusColor
                    inReminderTime && todayIntake < todayTarget && !noReminderDueToFilters);


             //Convert the dips to device pixels.
            float widgetRes = 275;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Converts 275 dp to pixels; at density 3.0 that is 825, a square of 825 by 825
            // pixels.
            int pieSize = Math.round(widgetRes * metrics.density);
            Bitmap image = hydrationPie.getBitmap(pieSize, pieSize);

            remoteView.setImageViewBitmap(R.id.imgHydrationPie, image);

            // setup display
            if (noReminderDueToFilters && todayIntake < todayTarget){
                remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.GONE);
                remoteView.setViewVisibility(R.id.reminderStartLayout, View.GONE);
                remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.GONE);
                remoteView.setViewVisibility(R.id.txtCountdown, View.GONE);
                remoteView.setViewVisibility(R.id.reminderOffLayout, View.VISIBLE);

            } else if (inReminderTime && todayIntake < todayTarget){

                remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                        HydrationUtils.getNextIntervalStartDateTime(context), context));

                remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.VISIBLE);
                remoteView.setViewVisibility(R.id.reminderStartLayout, View.GONE);
                remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.GONE);
                remoteView.setViewVisibility(R.id.txtCountdown, View.VISIBLE);
                remoteView.setViewVisibility(R.id.reminderOffLayout, View.GONE);

                String nextAmount = BaseUnitUtils.getRoundedLocalizedVolumeString(remanningAmountToNextInterval,
                        intakeUnitType);

                remoteView.setTextViewText(R.id.txtNextTargetAmount, nextAmount);
                remoteView.setTextColor(R.id.txtNextTargetAmount, statusColor);

            } else if (today.isTimeBeforeReminderStart(currentTimeMillis) && todayIntake < currentTargetAmount){

                remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                        HydrationUtils.getNextIntervalStartDateTime(context), context));

                remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.GONE);
                remoteView.setViewVisibility(R.id.reminderStartLayout, View.VISIBLE);
                remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.GONE);
                remoteView.setViewVisibility(R.id.txtCountdown, View.VISIBLE);
                remoteView.setViewVisibility(R.id.reminderOffLayout, View.GONE);

            } else {
                // Same level-to-mascot mapping as the small pie: 20 okay, 30 bad, 40 overfill, any
                // other value good.
                switch(daySuccessLevel){
                    case 20:
                        //okay
                        remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_okay);
                        break;
                    case 30:
                        //Bad
                        remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_bad);
                        break;
                    case 40:
                        //overfill
                        remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_overfill);
                        break;
                    default:
                        //good
                        remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_good);
                        break;
                }

                remoteView.setViewVisibility(R.id.nextTargetAmountLayout, View.GONE);
                remoteView.setViewVisibility(R.id.reminderStartLayout, View.GONE);
                remoteView.setViewVisibility(R.id.vsSmilePastPieDetail, View.VISIBLE);
                remoteView.setViewVisibility(R.id.txtCountdown, View.GONE);
                remoteView.setViewVisibility(R.id.reminderOffLayout, View.GONE);

            }

            //Put cupsizes into place

            final String AMOUNT_TEMPLATE = "xx";
            // Every NotificationUtils call in this block receives this false flag as its second
            // argument. The "xx" template is the label for an empty cup slot.
            final boolean ALARM_MAN_UPDATE = false;

            // The configure intent carries the current time, mode 3 and the widget id under
            // EXTRA_APPWIDGET_ID, so the activity knows which widget to configure.
            Intent configIntent = new Intent(context, WidgetThreeCupsConfigActivity.class);
            configIntent.putExtra("com.zalrano.hydrocoach.intakeactivity.day", System.currentTimeMillis());
            configIntent.putExtra("om.zalrano.hydrocoach.intakeactivity.callerfromoutside", true);
            configIntent.putExtra("com.zalrano.hydrocoach.intakeactivity.mode", 3);
            // The widget id is what separates one pro pie widget's configure intent from another's
            // in buildRequestCode below.
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The widget id joined with type code 16 gives each pro pie widget its own configure tap code.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, buildRequestCode(widgetId, 16), configIntent, 0);


            // The cups are read without a widget id, so every pro pie widget shows the same cups.
            // Slots are filled by index. A list of two cups leaves the third slot as a configure
            // button, and cups past the third are not shown.
            ArrayList<Cup> pie3x4CupList = AccountPreferences.getInstance(context).get4x4WidgetCups(context);

            Cup firstCup = null;
            if (pie3x4CupList.size()>0){
                firstCup = pie3x4CupList.get(0);
            }

            // A filled slot shows the cup drawable as a bitmap, with the last argument true for
            // non-premium accounts.
            if (firstCup != null){
                remoteView.setImageViewBitmap(R.id.imgCupsize1, BitmapUtil.drawableToBitmap(CupDrawableUtils.getCupDrawable(
                        context,
                        firstCup,
                        intakeUnitType,
                        true,
                        !isPremium)));

                // The label shows the cup's amount field, rounded and localized in the account's
                // unit.
                remoteView.setTextViewText(R.id.txtWidgetCupsize1,
                        BaseUnitUtils.getRoundedLocalizedVolumeString(firstCup.amount, intakeUnitType));

                // Slot request codes 14, 15 and 16 are fixed per slot, not per widget. Premium
                // accounts get a direct-drink intent for this cup; others get the pro
                // PendingIntent.
                remoteView.setOnClickPendingIntent(R.id.layoutCupsize1, isPremium ? NotificationUtils.getDirectDrinkPendingIntent(context, firstCup, 14, ALARM_MAN_UPDATE, true)
                        : NotificationUtils.getProPendingIntent(context, ALARM_MAN_UPDATE, true));

                // The pro badge is shown only to non-premium accounts, on filled slots.
                remoteView.setViewVisibility(R.id.imgCupsizeProIcon1, isPremium ? View.GONE : View.VISIBLE);
            } else {
                // An empty slot shows the settings icon and "xx", and taps open the configure
                // activity with no badge.
                remoteView.setImageViewResource(R.id.imgCupsize1, R.drawable.ic_menu_settings);
                remoteView
                        .setTextViewText(R.id.txtWidgetCupsize1, AMOUNT_TEMPLATE);
                remoteView.setOnClickPendingIntent(R.id.layoutCupsize1, configPendingIntent);

                remoteView.setViewVisibility(R.id.imgCupsizeProIcon1, View.GONE);

            }

            Cup secondCup = null;
            if (pie3x4CupList.size()>1){
                secondCup = pie3x4CupList.get(1);
            }

            // The second slot follows the first, with direct-drink request code 15.
            if (secondCup != null){
                remoteView.setImageViewBitmap(R.id.imgCupsize2, BitmapUtil.drawableToBitmap(CupDrawableUtils.getCupDrawable(
                        context,
                        secondCup,
                        intakeUnitType,
                        true,
                        !isPremium)));

                remoteView.setTextViewText(R.id.txtWidgetCupsize2,
                        BaseUnitUtils.getRoundedLocalizedVolumeString(secondCup.amount, intakeUnitType));

                remoteView.setOnClickPendingIntent(R.id.layoutCupsize2, isPremium ? NotificationUtils.getDirectDrinkPendingIntent(context, secondCup, 15, ALARM_MAN_UPDATE, true)
                        : NotificationUtils.getProPendingIntent(context, ALARM_MAN_UPDATE, true));

                remoteView.setViewVisibility(R.id.imgCupsizeProIcon2, isPremium ? View.GONE : View.VISIBLE);
            } else {
                remoteView.setImageViewResource(R.id.imgCupsize2, R.drawable.ic_menu_settings);
                remoteView
                        .setTextViewText(R.id.txtWidgetCupsize2, AMOUNT_TEMPLATE);
                remoteView.setOnClickPendingIntent(R.id.layoutCupsize2, configPendingIntent);

                remoteView.setViewVisibility(R.id.imgCupsizeProIcon2, View.GONE);
            }

            Cup thirdCup = null;
            if (pie3x4CupList.size()>2){
                thirdCup = pie3x4CupList.get(2);
            }

            // The third slot follows the same pattern with request code 16.
            if (thirdCup != null){
                remoteView.setImageViewBitmap(R.id.imgCupsize3, BitmapUtil.drawableToBitmap(CupDrawableUtils.getCupDrawable(
                        context,
                        thirdCup,
                        intakeUnitType,
                        true,
                        !isPremium)));

                remoteView.setTextViewText(R.id.txtWidgetCupsize3,
                        BaseUnitUtils.getRoundedLocalizedVolumeString(thirdCup.amount, intakeUnitType));

                remoteView.setOnClickPendingIntent(R.id.layoutCupsize3, isPremium ? NotificationUtils.getDirectDrinkPendingIntent(context, thirdCup, 16, ALARM_MAN_UPDATE, true)
                        : NotificationUtils.getProPendingIntent(context, ALARM_MAN_UPDATE, true));

                remoteView.setViewVisibility(R.id.imgCupsizeProIcon3, isPremium ? View.GONE : View.VISIBLE);
            } else {
                remoteView.setImageViewResource(R.id.imgCupsize3, R.drawable.ic_menu_settings);
                remoteView
                        .setTextViewText(R.id.txtWidgetCupsize3, AMOUNT_TEMPLATE);
                remoteView.setOnClickPendingIntent(R.id.layoutCupsize3, configPendingIntent);

                remoteView.setViewVisibility(R.id.imgCupsizeProIcon3, View.GONE);
            }


            //OnClick opens the app
            remoteView.setOnClickPendingIntent(R.id.widgetHydrationPielayout, openActivityIntent);


        }

        // For unregistered accounts this returns the prompt layout; otherwise it returns the pie
        // with all three cup slots set.
        return remoteView;
    }

    /**
     * Builds a one-cup widget whose cup is stored per appWidgetId. An invalid id returns the
     * freshly inflated layout with nothing set. Otherwise the widget shows a registration
     * fallback, the configured cup with a drink or pro tap, or a configure button when no cup is
     * stored for this id yet.
     */
    public static RemoteViews getOneCupWidgetRemoteView(Context context, int appWidgetId){

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_one_cup);

        //do smth only with valid widget ids
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
            // Without a set-up account the widget shows the launcher icon and "xx", and a tap
            // opens MainActivity.
            if (!AccountUtils.isAuthenticated(context) || !AccountUtils.isSetupDone(context)){
                //not registered view

                remoteView.setImageViewResource(R.id.imgCupsize, R.drawable.ic_launcher);
                remoteView
                        .setTextViewText(R.id.txtWidgetCupsize, "xx");
                remoteView.setOnClickPendingIntent(R.id.layoutCupsize,
                        PendingIntent.getActivity(context, 3,
                                new Intent(context, MainActivity.class), 0));

            } else {

                // A null cup means this widget id has not been configured yet, which leads to the
                // configure button branch.
                Cup cup = AccountPreferences.getInstance(context).get1x1WidgetCup(context, appWidgetId);

                final String AMOUNT_TEMPLATE = "xx";
                final boolean ALARM_MAN_UPDATE = false;

                if (cup != null){

                    boolean isPremium = AccountPreferences.getInstance(context).getIsPremium();

                    int intakeUnitType = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

                    remoteView.setImageViewBitmap(R.id.imgCupsize, BitmapUtil.drawableToBitmap(CupDrawableUtils.getCupDrawable(
                                    context,
                                    cup,
                                    intakeUnitType,
                                    true,
                                    !isPremium)));

                    // Unlike the pro pie slots, this label uses getAmountWithFactor rather than
                    // the plain amount field.
                    remoteView.setTextViewText(R.id.txtWidgetCupsize,
                            BaseUnitUtils.getRoundedLocalizedVolumeString(cup.getAmountWithFactor(), intakeUnitType));

                    // The widget id is multiplied to give each one-cup widget its own direct-drink
                    // PendingIntent. For widget 7 this gives 69993.
                    int requestId = appWidgetId * 9999;

                    remoteView.setOnClickPendingIntent(R.id.layoutCupsize, isPremium ? NotificationUtils.getDirectDrinkPendingIntent(context, cup, requestId, ALARM_MAN_UPDATE, true)
                            : NotificationUtils.getProPendingIntent(context, ALARM_MAN_UPDATE, true));

                    // As in the pro pie, the badge appears only to non-premium accounts.
                    remoteView.setViewVisibility(R.id.imgCupsizeProIcon, isPremium ? View.GONE : View.VISIBLE);
                } else {
                    // put configure button

                    Intent configIntent = new Intent(context, WidgetOneCupsConfigActivity.class);
                    // Mode 4 is sent here, where the three-cup configure intent sends 3. The
                    // activity receives the widget id so it can store the chosen cup under it.
                    configIntent.putExtra("com.zalrano.hydrocoach.intakeactivity.day", System.currentTimeMillis());
                    configIntent.putExtra("om.zalrano.hydrocoach.intakeactivity.callerfromoutside", true);
                    configIntent.putExtra("com.zalrano.hydrocoach.intakeactivity.mode", 4);
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // The configure request code uses 9998 so it differs from the drink code. For
                    // widget 7 it is 69986, against 69993 for drinking.
                    PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId * 9998, configIntent, 0);

                    remoteView.setImageViewResource(R.id.imgCupsize, R.drawable.ic_menu_settings);
                    remoteView
                            .setTextViewText(R.id.txtWidgetCupsize, AMOUNT_TEMPLATE);
                    remoteView.setOnClickPendingIntent(R.id.layoutCupsize, configPendingIntent);

                    remoteView.setViewVisibility(R.id.imgCupsizeProIcon, View.GONE);

                }


            }

        }

        return remoteView;
    }

    /**
     * Builds the view flipper widget, which shows page 0 (pie), 1 (cup size grid) or 2 (today's
     * intake log). A premium account gets the page built by its helper, and the page is stored for
     * later updates. The header then shows today's total intake. A non-premium account gets a pro
     * prompt, and an account that is not set up gets the registration prompt.
     */
    public static RemoteViews getViewFlipperRemoteViews(Context context, int widgetId, int page){

        // This first layout is kept only for non-premium accounts, accounts not set up, or a page
        // number outside 0 to 2.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_view_flipper);

        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)){

            boolean isPremium = AccountPreferences.getInstance(context).getIsPremium();

            if (isPremium){
                // A page outside 0 to 2 matches no case, so the freshly inflated layout gets only
                // the header changes below. That page number is still stored.
                switch(page){
                    case 0:
                        remoteView = getPiePage(context, widgetId);
                        break;
                    case 1:
                        remoteView = getCupSizePage(context, widgetId);
                        break;
                    case 2:
                        remoteView = getIntakePage(context, widgetId);
                        break;
                }
                // The stored page is what pushUpdate reads back to rebuild this widget on the same
                // page.
                PreferenceHepler.setWidgetPage(context, widgetId, page);
                remoteView.setViewVisibility(R.id.widget_header, View.VISIBLE);
                // The header text is the localized total-intake label, a colon, and today's summed
                // intake in the account's unit.
                remoteView.setTextViewText(R.id.txtWidgetHeader, context.getString(R.string.diary_total_intake)+": "+
                        BaseUnitUtils.getRoundedLocalizedVolumeString(HydrationUtils.getSumIntakeAmountOfDay(context, DiaryDayUtils.getDiaryDayOfNow(context)),
                                AccountPreferences.getInstance(context).getDefaultUnitTypeId()));

            } else {

                // The non-premium view hides every page and the header, and shows only the pro
                // prompt, which opens the pro PendingIntent.
                remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
                remoteView.setViewVisibility(R.id.layout_not_pro, View.VISIBLE);
                remoteView.setViewVisibility(R.id.widget_header, View.GONE);
                remoteView.setViewVisibility(R.id.widgetHydrationPielayout, View.GONE);
                remoteView.setViewVisibility(R.id.widgetDrinklogLayout, View.GONE);
                remoteView.setViewVisibility(R.id.widgetCupsizeGrid, View.GONE);

                remoteView.setOnClickPendingIntent(R.id.layout_not_pro, NotificationUtils.getProPendingIntent(context, false, true));
            }


        } else {
            //not registered view
            remoteView.setViewVisibility(R.id.layout_not_registered, View.VISIBLE);
            // The not-registered view hides every other section, and its prompt opens the app.
            remoteView.setViewVisibility(R.id.layout_not_pro, View.GONE);
            remoteView.setViewVisibility(R.id.widget_header, View.GONE);
            remoteView.setViewVisibility(R.id.widgetHydrationPielayout, View.GONE);
            remoteView.setViewVisibility(R.id.widgetDrinklogLayout, View.GONE);
            remoteView.setViewVisibility(R.id.widgetCupsizeGrid, View.GONE);

            remoteView.setOnClickPendingIntent(R.id.layout_not_registered, openActivityIntent);
        }

        return remoteView;
    }

    /**
     * Builds flipper page 0, the pie, using the same target, level and display rules as the pie
     * widgets. It uses the app's main pie dimensions and a 325 dp bitmap. Both the next button and
     * a tap on the pie send the broadcast that moves this widget to page 1, while the header opens
     * the app.
     */
    private static RemoteViews getPiePage(Context context, int widgetId){
        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);


        // Each page builder inflates the same flipper layout and shows only its own section, so a
        // page switch is a full RemoteViews replacement.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_view_flipper);

        // The NEXT broadcast goes to the flipper provider with the widget id and the page to show
        // next, here 1.
        Intent nextIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        nextIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        nextIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", 1);

        // PendingIntent matching ignores extras, so a per-widget request code keeps widgets apart.
        // For widget 42 with type 20 the code is 4220. With a shared code, FLAG_UPDATE_CURRENT
        // would overwrite one widget's id with another's.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, buildRequestCode(widgetId, 20), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.widget_next_button, broadcast);
        remoteView.setOnClickPendingIntent(R.id.widget_header, openActivityIntent);

        remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
        remoteView.setViewVisibility(R.id.layout_not_pro, View.GONE);
        remoteView.setViewVisibility(R.id.widget_header, View.VISIBLE);
        remoteView.setViewVisibility(R.id.widgetHydrationPielayout, View.VISIBLE);
        remoteView.setViewVisibility(R.id.widgetDrinklogLayout, View.GONE);
        remoteView.setViewVisibility(R.id.widgetCupsizeGrid, View.GONE);
        //registered and premium


        long currentTimeMillis = System.currentTimeMillis();

        DiaryDay today = DiaryDayUtils.getDiaryDayByTime(context, new DateTime(currentTimeMillis));

        boolean inReminderTime = today.isTimeInRemindingTimes(currentTimeMillis);
        boolean reminderOn = DiaryDayUtils.getHasReminderSettingForDay(context, today);
        boolean noReminderDueToFilters = !reminderOn;

        int todayIntake = HydrationUtils.getSumIntakeAmountOfDay(context, today);
        int todayTarget = DailyTargetHolder.getInstance().get(context, today).getTargetAmount();

        int currentTargetAmount;
        if (inReminderTime && todayIntake < todayTarget){
            currentTargetAmount = HydrationUtils.getCurrentExactTargetAmount(context, todayTarget);
        } else {
            currentTargetAmount = todayTarget;
        }

        int actualBalance = HydrationUtils.getBalanceOfDay(todayIntake, currentTargetAmount);
        ArrayList<Interval> todayTargetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
        ArrayList<Interval> todayRealIntervals = HydrationUtils.getIntakeIntervals(context, today);

        int daySuccessLevel;

        if (inReminderTime && todayIntake < todayTarget){
            daySuccessLevel = HydrationUtils.getTodayActualSuccessLevel(todayTargetIntervals, todayIntake, currentTargetAmount);
        } else {
            daySuccessLevel = HydrationUtils.getDaySuccessLevel(actualBalance);
        }

        int statusColor = HydrationUtils.getTargetColor(context, daySuccessLevel);

        int remanningAmountToNextInterval = HydrationUtils.getRemainingAmountUntilNextInterval(context, today, todayRealIntervals);

        // Here the background thickness argument is hydration_pie_thickness, the same value as the
        // first argument, and not a separate background dimension.
        HydrationPie hydrationPie = new HydrationPie(context,
                context.getResources().getDimension(R.dimen.hydration_pie_thickness),
                context.getResources().getDimension(R.dimen.hydration_pie_target_thickness),
                context.getResources().getDimension(R.dimen.hydration_pie_graph_spacing),
                context.getResources().getDimension(R.dimen.hydration_pie_thickness),
                context.getResources().getDimension(R.dimen.hydration_pie_overflow_thickness), true);

        hydrationPie.init(
                HydrationUtils.getDefaultTargetIntervals(context, today), // Intervals
                todayIntake,    // Intake of the day
                currentTargetAmount,  // Target amount of hydration.
                statusColor, //statusColor
                inReminderTime && todayIntake < todayTarget && !noReminderDueToFilters);

        // Convert the dips to device pixels.
        float widgetRes = 325;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 325 dp to pixels; at density 2.0 that is a 650 by 650 pixel bitmap.
        int pieSize = Math.round(widgetRes * metrics.density);
        Bitmap image = hydrationPie.getBitmap(pieSize, pieSize);

        remoteView.setImageViewBitmap(R.id.imgHydrationPie, image);

        // setup display
        if (noReminderDueToFilters && todayIntake < todayTarget){
            // This page toggles the text and mascot views directly instead of the wrapper layouts
            // used by the pie widgets.
            remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.GONE);
            remoteView.setViewVisibility(R.id.txtReminderStart, View.GONE);
            remoteView.setViewVisibility(R.id.imgHydrationSmile, View.GONE);
            remoteView.setViewVisibility(R.id.txtCountdown, View.GONE);
            remoteView.setViewVisibility(R.id.txtReminderOff, View.VISIBLE);

        } else if (inReminderTime && todayIntake < todayTarget){

            remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                    HydrationUtils.getNextIntervalStartDateTime(context), context));

            remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.VISIBLE);
            remoteView.setViewVisibility(R.id.txtReminderStart, View.GONE);
            remoteView.setViewVisibility(R.id.imgHydrationSmile, View.GONE);
            remoteView.setViewVisibility(R.id.txtCountdown, View.VISIBLE);
            remoteView.setViewVisibility(R.id.txtReminderOff, View.GONE);

            String nextAmount = BaseUnitUtils.getRoundedLocalizedVolumeString(remanningAmountToNextInterval,
            AccountPreferences.getInstance(context).getDefaultUnitTypeId());

            remoteView.setTextViewText(R.id.txtNextTargetAmount, nextAmount);
            remoteView.setTextColor(R.id.txtNextTargetAmount, statusColor);

        } else if (today.isTimeBeforeReminderStart(currentTimeMillis) && todayIntake < currentTargetAmount){

            remoteView.setTextViewText(R.id.txtCountdown, FormatUtils.formatTimeString(
                    HydrationUtils.getNextIntervalStartDateTime(context), context));

            remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.GONE);
            remoteView.setViewVisibility(R.id.txtReminderStart, View.VISIBLE);
            remoteView.setViewVisibility(R.id.imgHydrationSmile, View.GONE);
            remoteView.setViewVisibility(R.id.txtCountdown, View.VISIBLE);
            remoteView.setViewVisibility(R.id.txtReminderOff, View.GONE);

        } else {
            // Same level-to-mascot mapping as the pie widgets: 20 okay, 30 bad, 40 overfill, any
            // other value good.
            switch(daySuccessLevel){
                case 20:
                    //okay
                    remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_okay);
                    break;
                case 30:
                    //Bad
                    remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_bad);
                    break;
                case 40:
                    //overfill
                    remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_overfill);
                    break;
                default:
                    //good
                    remoteView.setImageViewResource(R.id.imgHydrationSmile, R.drawable.mascot_good);
                    break;
            }

            remoteView.setViewVisibility(R.id.txtNextTargetAmount, View.GONE);
            remoteView.setViewVisibility(R.id.txtReminderStart, View.GONE);
            remoteView.setViewVisibility(R.id.imgHydrationSmile, View.VISIBLE);
            remoteView.setViewVisibility(R.id.txtCountdown, View.GONE);
            remoteView.setViewVisibility(R.id.txtReminderOff, View.GONE);

        }

        // A tap on the pie sends the same next-page broadcast as the next button instead of
        // opening the app.
        remoteView.setOnClickPendingIntent(R.id.widgetHydrationPielayout, broadcast);

        return remoteView;
    }

    /**
     * Builds flipper page 2, today's drink log. The list is served by DrinkLogRemoteViewService
     * through a RemoteViews adapter. The next button returns to page 0. When the day has no
     * intakes, a message is shown, and tapping it moves to page 1. List items fire broadcasts to
     * the flipper provider through a shared template.
     */
    private static RemoteViews getIntakePage(Context context, int appWidgetId){


        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_view_flipper);

        // These constants are page numbers put into the next-page extra: 0 is the pie page that
        // follows this one, and 1 is the cup size page.
        final int MODE_NEXT = 0;
        final int MODE_CUPSIZE_PREVIOUS = 1;

        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
            new Intent(context, MainActivity.class), 0);

        //registered and premium
        remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
        remoteView.setViewVisibility(R.id.layout_not_pro, View.GONE);
        remoteView.setViewVisibility(R.id.widget_header, View.VISIBLE);
        remoteView.setViewVisibility(R.id.widgetHydrationPielayout, View.GONE);
        remoteView.setViewVisibility(R.id.widgetDrinklogLayout, View.VISIBLE);
        remoteView.setViewVisibility(R.id.widgetCupsizeGrid, View.GONE);

        Intent nextIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        nextIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        nextIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", MODE_NEXT);

        // Type codes 19 and 20 keep this widget's next and previous broadcasts apart. For widget
        // 42 they give 4219 and 4220.
        PendingIntent broadcastNext = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 19), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        previousIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        previousIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", MODE_CUPSIZE_PREVIOUS);

        PendingIntent broadcastPrevious = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 20), previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //FORWARD BUTTON
        remoteView.setOnClickPendingIntent(R.id.widget_next_button, broadcastNext);
        remoteView.setOnClickPendingIntent(R.id.widget_header, openActivityIntent);

        // The count covers today's diary day. A count of zero or less shows the no-intake message,
        // which links back to the cup size page.
        int diaryDayItemCount = HydrationUtils.getIntakeCount(context, DiaryDayUtils.getDiaryDayOfNow(context));

        if (diaryDayItemCount <= 0){
            remoteView.setViewVisibility(R.id.txtNoIntake, View.VISIBLE);
            remoteView.setOnClickPendingIntent(R.id.txtNoIntake, broadcastPrevious);
        } else {
            remoteView.setViewVisibility(R.id.txtNoIntake, View.GONE);
        }

        final Intent pendingIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);

        // List rows cannot hold their own PendingIntents, so each row's fill-in intent is merged
        // into this template. It uses the fixed request code 22 for every widget.
        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 22, pendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setPendingIntentTemplate(R.id.widgetIntakeList, pendingIntentTemplate);

        // Set up the RemoteViews object to use a RemoteViews adapter.
        final Intent serviceIntent = new Intent(context, DrinkLogRemoteViewService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intents that differ only in extras compare equal. Turning the intent into its own data
        // URI makes each widget's service intent distinct, so each widget gets its own list
        // factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Devices from Ice Cream Sandwich on use the two-argument setRemoteAdapter. Older devices
        // need the overload that also takes the widget id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            remoteView.setRemoteAdapter(R.id.widgetIntakeList, serviceIntent);
        } else {
            remoteView.setRemoteAdapter(appWidgetId, R.id.widgetIntakeList, serviceIntent);
        }


        //Notify data

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Update the widgets via the service
        ComponentName provider = new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class);

        //Get all ids
        int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // Every flipper widget's intake list is told to reload, not only this widget's, so all
        // instances show the current log.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetIntakeList);

        return remoteView;
    }

    /**
     * Builds flipper page 1, a grid of cup sizes served by CupsizeRemoteViewService. The next
     * button moves to page 2. Grid items fire the action-only DRINK_ACTION broadcast through a
     * template with request code 21, and the header opens the app.
     */
    private static RemoteViews getCupSizePage(Context context, int appWidgetId){

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_view_flipper);

        final int CUPSIZE_DRINK_CODE = 21;

        //registered and premium
        remoteView.setViewVisibility(R.id.layout_not_registered, View.GONE);
        remoteView.setViewVisibility(R.id.layout_not_pro, View.GONE);
        remoteView.setViewVisibility(R.id.widget_header, View.VISIBLE);
        remoteView.setViewVisibility(R.id.widgetHydrationPielayout, View.GONE);
        remoteView.setViewVisibility(R.id.widgetDrinklogLayout, View.GONE);
        remoteView.setViewVisibility(R.id.widgetCupsizeGrid, View.VISIBLE);

        Intent nextPieIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        nextPieIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        nextPieIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        nextPieIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", 2);

        // Type code 19 is joined to the widget id, so widget 42 gets 4219.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 19), nextPieIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.widget_next_button, broadcast);
        PendingIntent openActivityIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);
        remoteView.setOnClickPendingIntent(R.id.widget_header, openActivityIntent);

        // The template intent has only the action string DRINK_ACTION and no component. Grid rows
        // add their own fill-in data to it.
        Intent activityIntent = new Intent("DRINK_ACTION");

        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, CUPSIZE_DRINK_CODE, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setPendingIntentTemplate(R.id.widgetCupsizeGrid, pendingIntentTemplate);

        // Set up the RemoteViews object to use a RemoteViews adapter.
        final Intent serviceIntent = new Intent(context, CupsizeRemoteViewService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // As on the intake page, the data URI makes this widget's service intent distinct from
        // other widgets' intents.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            remoteView.setRemoteAdapter(R.id.widgetCupsizeGrid, serviceIntent);
        } else {
            remoteView.setRemoteAdapter(appWidgetId, R.id.widgetCupsizeGrid, serviceIntent);
        }


        //Notify data

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Update the widgets via the service
        ComponentName provider = new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class);

        //Get all ids
        int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // All flipper widgets' cup grids are told to reload after this page is built.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetCupsizeGrid);


        return remoteView;
    }



    /**
     * Joins the decimal digits of the widget id and the type code, then drops leading digits until
     * the number fits in an int. For (42, 16) this gives 4216. For (2147483647, 16) the string
     * 214748364716 becomes 14748364716, then 4748364716, then 748364716, which is returned. The
     * join cannot be reversed, so (1, 23) and (12, 3) both give 123.
     */
    private static int buildRequestCode(int widgetId, int typeCode)
    {
        // Starting from an empty string forces string joining instead of addition. Without it, 42
        // + 16 would give 58 instead of 4216.
        String widId = "" + widgetId + typeCode;

        // The joined value is parsed as a long because an int id plus a two-digit type can have up
        // to twelve digits.
        long code = Long.parseLong(widId);

        // drop leading digits until the code fits into an int
        while (code > Integer.MAX_VALUE)
        {
            // Dropping the first character shortens the number by one digit each pass. A negative
            // id such as -1 gives -116, which is never above the limit, so the loop does not run.
            widId = widId.substring(1);
            code = Long.parseLong(widId);
        }

        // The loop leaves code at or below Integer.MAX_VALUE, so the cast keeps its value.
        return (int) code;
    }

	/**
	 * Passes -1 as the bound id, so no real flipper widget is treated as bound. Every flipper
	 * widget not on page 1 is rebuilt in full.
	 */
	public static void pushUpdate(Context context){
		pushUpdate(context, -1);
	}
	
	/**
	 * Rebuilds every placed widget in this order: pie, pro pie, bar, one cup, then view flipper.
	 * The flipper widget whose id equals boundWidgetId, and any flipper widget on page 1, gets
	 * only a header refresh. That keeps its current page, adapters and click intents in place. If
	 * no AppWidgetManager is available, nothing is updated.
	 */
	public static void pushUpdate(Context context, int boundWidgetId) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null){
			//get pie widgets
        	ComponentName watchWidget;
            ComponentName watchWidgetBar;
            ComponentName watchWidgetOneCup;
            ComponentName watchWidgetViewFlipper;


            watchWidget = new ComponentName(context, HydrocoachPieAppWidgetProvider.class);
            int [] appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);

            if (appWidgetIds != null && appWidgetIds.length > 0){
            	for (int widgetId : appWidgetIds){
            		// The pie builder takes no widget id, so each pie widget receives identical
            		// content, built once per instance.
            		appWidgetManager.updateAppWidget(widgetId, getPieWidgetRemoteView(context));
            	}
            }

            watchWidget = new ComponentName(context, HydrocoachProPieAppWidgetProvider.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);

            if (appWidgetIds != null && appWidgetIds.length > 0){
                for (int widgetId : appWidgetIds){
                    // The pro pie builder needs each widget id for its configure request code.
                    appWidgetManager.updateAppWidget(widgetId, getProPieWidgetRemoteView(context, widgetId));
                }
            }

            watchWidgetBar = new ComponentName(context, HydroCoachBarAppWidgetProvider.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidgetBar);

            if (appWidgetIds != null && appWidgetIds.length > 0){
                for (int widgetId : appWidgetIds){
                    appWidgetManager.updateAppWidget(widgetId, getBarWidgetRemoteView(context));
                }
            }

            watchWidgetOneCup = new ComponentName(context, HydrocoachOneCupAppWidgetProvider.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidgetOneCup);

            if (appWidgetIds != null && appWidgetIds.length > 0){
                for (int widgetId : appWidgetIds){
                    // Each one-cup widget is rebuilt with its own id, since its cup is stored per
                    // id.
                    appWidgetManager.updateAppWidget(widgetId, getOneCupWidgetRemoteView(context, widgetId));
                }
            }

            //get view flipper widgets
            watchWidgetViewFlipper = new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class);

            appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidgetViewFlipper);

            for (int widgetId : appWidgetIds){

                // always partially update calling widget
                int nextPageId = PreferenceHepler.getWidgetPage(context, widgetId);

                // page 1 is the cup size page, which only gets its header refreshed
                if (nextPageId != 1 && widgetId != -1 && widgetId != boundWidgetId) {
                    // Example: with bound id 12 and widgets 12 and 15 both on page 0, widget 15 is
                    // rebuilt on page 0 and widget 12 gets only the header. A widget on page 1
                    // always gets only the header.
                    appWidgetManager.updateAppWidget(widgetId, getViewFlipperRemoteViews(context, widgetId, PreferenceHepler.getWidgetPage(context, widgetId)));

                } else {

                    // This RemoteViews sets only the header text. partiallyUpdateAppWidget merges
                    // it into the views already shown, without replacing them.
                    RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.widget_view_flipper);
                    rv.setTextViewText(R.id.txtWidgetHeader, context.getString(R.string.diary_total_intake)+": "+
                            BaseUnitUtils.getRoundedLocalizedVolumeString(HydrationUtils.getSumIntakeAmountOfDay(context, DiaryDayUtils.getDiaryDayOfNow(context)),
                                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    appWidgetManager.partiallyUpdateAppWidget(widgetId, rv);

                }
            }
        }
    }

	/**
	 * Returns true when at least one of the five widget providers has a placed instance. The ||
	 * chain stops querying as soon as one provider reports any ids.
	 */
	public static boolean isWidgetActive(Context context){
		ComponentName watchWidget;
        ComponentName watchWidgetBar;
        ComponentName watchWidgetProPie;
        ComponentName watchWidgetOneCup;
        ComponentName watchWidgetViewFlipper;

		watchWidget = new ComponentName(context, HydrocoachPieAppWidgetProvider.class);
        watchWidgetBar = new ComponentName(context, HydroCoachBarAppWidgetProvider.class);
        watchWidgetProPie = new ComponentName(context, HydrocoachProPieAppWidgetProvider.class);
        watchWidgetOneCup = new ComponentName(context, HydrocoachOneCupAppWidgetProvider.class);
        watchWidgetViewFlipper = new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class);

		return (AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidget).length > 0
                || AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidgetBar).length > 0
                || AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidgetProPie).length > 0
                || AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidgetOneCup).length > 0
                || AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidgetViewFlipper).length > 0);
	}

    /**
     * Masks the size bits of screenLayout and compares them with the large size. Large and xlarge
     * screens count as tablets. Small, normal and undefined sizes do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
