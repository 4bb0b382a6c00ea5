/*
 * Deprecated widget provider whose update callback does nothing, so placed widgets get no view
 * updates from this class.
 */
package com.zalrano.hydrocoach.obsolete.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

@Deprecated
public class HydroCoachBarAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //intentionally empty
    }
}
