/*
 * Redraws the app's widgets by broadcasting ACTION_APPWIDGET_UPDATE to each provider directly.
 * Both entry points first collect the providers whose component is in this app's package, then
 * hand each one its widget ids through send. updateAll passes every id the provider has;
 * updateWidgets passes only the requested ids that the provider has. A provider with no ids to
 * draw gets no broadcast.
 */
package app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import app.goal.GoalTracker;
import app.runtime.IntakeTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the app's home screen widgets to redraw: each widget provider of this package gets its
 * ACTION_APPWIDGET_UPDATE with the ids to draw.
 */
public final class WidgetUpdater
{
    /** Every widget of every provider of the app. */
    public static void updateAll( Context context, IntakeTracker tracker, GoalTracker goalTracker )
    {
        AppWidgetManager manager = AppWidgetManager.getInstance( context );
        if ( manager == null )
        {
            // With no widget manager there are no providers to ask, so nothing is sent.
            return;
        }
        for ( AppWidgetProviderInfo info : providers( context, manager ) )
        {
            send( context, info, manager.getAppWidgetIds( info.provider ) );
        }
    }

    /** Only the widgets with the given ids (one array per widget kind; null arrays are skipped). */
    public static void updateWidgets( Context context, IntakeTracker tracker, GoalTracker goalTracker, int[] oneCupIds, int[] circleIds, int[] waveIds, int[] flipperIds )
    {
        AppWidgetManager manager = AppWidgetManager.getInstance( context );
        if ( manager == null )
        {
            return;
        }
        for ( AppWidgetProviderInfo info : providers( context, manager ) )
        {
            int[] installed = manager.getAppWidgetIds( info.provider );
            ArrayList<Integer> wanted = new ArrayList<>();
            // The four arrays are pooled, so each requested id is checked against every provider,
            // whatever kind it was passed as.
            for ( int[] ids : new int[][] { oneCupIds, circleIds, waveIds, flipperIds } )
            {
                if ( ids == null )
                {
                    continue;
                }
                for ( int id : ids )
                {
                    for ( int present : installed )
                    {
                        // An id is kept only if this provider has it and it is not yet kept; e.g.
                        // installed {5, 9}, circleIds {9, 12} and waveIds {9} give {9}.
                        if ( present == id && !wanted.contains( id ) )
                        {
                            wanted.add( id );
                        }
                    }
                }
            }
            // Unboxed into an int array, the type the EXTRA_APPWIDGET_IDS extra carries.
            int[] result = new int[wanted.size()];
            for ( int i = 0; i < result.length; i++ )
            {
                result[i] = wanted.get( i );
            }
            send( context, info, result );
        }
    }

    private static List<AppWidgetProviderInfo> providers( Context context, AppWidgetManager manager )
    {
        ArrayList<AppWidgetProviderInfo> own = new ArrayList<>();
        List<AppWidgetProviderInfo> all = manager.getInstalledProviders();
        if ( all != null )
        {
            for ( AppWidgetProviderInfo info : all )
            {
                // Entries of other apps, and entries without a component, are left out.
                if ( info != null && info.provider != null && context.getPackageName().equals( info.provider.getPackageName() ) )
                {
                    own.add( info );
                }
            }
        }
        return own;
    }

    private static void send( Context context, AppWidgetProviderInfo info, int[] ids )
    {
        if ( ids == null || ids.length == 0 )
        {
            return;
        }
        Intent intent = new Intent( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
        // An explicit component makes only this provider receive the broadcast.
        intent.setComponent( info.provider );
        intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );
        context.sendBroadcast( intent );
    }
}
