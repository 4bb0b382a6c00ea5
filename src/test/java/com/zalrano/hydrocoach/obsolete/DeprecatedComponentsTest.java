/*
 * Reaches each deprecated component only through what the manifest registers: the data provider by
 * its authority, services by intent action, and the widget receiver by the app-widget update
 * broadcast. The provider test seeds databases and shared preferences, reads the path listings
 * through the content resolver, and deserialises one preference file. The bind helper requires
 * exactly one matching service with meta-data under the action's name before it creates the
 * service and calls onBind. The widget test checks that an update leaves the initial layout empty.
 */
package com.zalrano.hydrocoach.obsolete;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.testing.AppTestSupport;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The deprecated components, each reached through its manifest registration. */
@RunWith(RobolectricTestRunner.class)
public class DeprecatedComponentsTest {
    /**
     * The provider's authority; each query name or file name is appended to it as the path.
     */
    private static final String DATA = "content://com.zalrano.hydrocoach.copyfreeversiondata/";

    @Test
    public void dataFileProviderListsAndOpensTheAccountFiles() throws Exception {
        // Runs before any resolver call so that URIs under DATA can be resolved.
        AppTestSupport.startProviders();
        app().openOrCreateDatabase("user1hydrocoach.db", 0, null).close();
        app().openOrCreateDatabase("other.db", 0, null).close();
        app().getSharedPreferences("user1", 0).edit().putInt("target", 2500).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("sound", true).commit();

        // Only user1hydrocoach.db is listed; other.db, created beside it, is left out.
        assertEquals(List.of("user1hydrocoach.db"), paths("db_paths"));
        String files = app().getFilesDir() + "/";
        // The listing gives the user's preference file, then the default preferences file, each as
        // a path under the files directory, in that order.
        assertEquals(List.of(files + "user1.xml", files + "hydrocoach_default_preferences.xml"), paths("shared_pref_paths"));
        // The provider serves a preference file as a Java-serialised map of its entries, so the
        // 2500 target stored for user1 reads back as Map.of("target", 2500).
        try (ObjectInputStream in = new ObjectInputStream(app().getContentResolver().openInputStream(Uri.parse(DATA + "user1.xml")))) {
            assertEquals(Map.of("target", 2500), in.readObject());
        }
    }

    @Test
    public void authenticatorIsBoundThroughItsService() throws Exception {
        // The descriptor of the binder returned from onBind names the account-authenticator
        // interface.
        assertEquals("android.accounts.IAccountAuthenticator", bind("android.accounts.AccountAuthenticator").getInterfaceDescriptor());
    }

    @Test
    public void syncAdapterIsBoundThroughItsService() throws Exception {
        // The same path as the authenticator, but with the sync-adapter action and interface.
        assertEquals("android.content.ISyncAdapter", bind("android.content.SyncAdapter").getInterfaceDescriptor());
    }

    @Test
    public void barWidgetTakesAnUpdateAndPushesNoViews() throws ClassNotFoundException {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName());
        // The first receiver that answers the update broadcast is taken as the bar widget, and its
        // meta-data must point at widget_bar_info.
        ResolveInfo receiver = app().getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0);
        assertEquals(R.xml.widget_bar_info, receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        Class<? extends AppWidgetProvider> type = Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // the widget shows its initial layout; the provider's update pushes nothing into it
        ViewGroup shown = (ViewGroup) widgets.getViewFor(widgets.createWidget(type, R.layout.widget_bar));
        assertEquals(0, shown.getChildCount());
    }

    private static List<String> paths(String query) {
        List<String> paths = new ArrayList<>();
        // Each row's first column is one path, collected in cursor order; try-with-resources
        // closes the cursor.
        try (Cursor cursor = app().getContentResolver().query(Uri.parse(DATA + query), null, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** Binds the one service the manifest registers for the action, as the system does. */
    private static IBinder bind(String action) throws ClassNotFoundException {
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        // Exactly one service must answer the action, or the test fails before anything is bound.
        assertEquals(1, services.size());
        // The service must also carry meta-data keyed by the action name.
        assertTrue(services.get(0).serviceInfo.metaData.containsKey(action));
        Class<? extends Service> type = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        // Creates the service and calls onBind directly with the same intent, with no
        // ServiceConnection involved.
        return Robolectric.buildService(type, intent).create().get().onBind(intent);
    }
}
