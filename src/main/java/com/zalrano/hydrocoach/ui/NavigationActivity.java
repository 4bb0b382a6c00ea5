/*
 * Base for screens with a navigation drawer. The activity is built by subclasses and its parts are
 * assembled here: an upgrade entry shown only to users without pro features, a profile header for
 * anonymous or signed-in users, and themed drawer items. On create and on each new intent, it
 * resolves a Firebase Dynamic Link and sends the result to an ActionListener with code 12. A
 * friend link attaches a value listener at pub/frnds/<friend>/<me>, and onStop detaches it.
 * notifyFriendConnected logs an analytics event and writes the connection in both directions.
 */
package com.zalrano.hydrocoach.ui;

import app.intake.tasks.DatabaseResultCallback;

import com.zalrano.hydrocoach.R;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

import com.google.firebase.database.DatabaseReference;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import app.events.AnalyticsBundle;
import app.events.EventHelper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.common.util.concurrent.w_2;

import f3.ActionListener;

import app.wrapper.StartupGuard;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import s2.DeleteResult;

import app.database.DatabaseClient;
import app.util.AmountComparator;
import app.prefs.AppPreferences;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;
import com.google.firebase.auth.FirebaseUser;

public abstract class NavigationActivity extends DeleteResult
{
    public static final String TAG = AmountComparator.makeLogTag( NavigationActivity.class.getSimpleName() );
    /**
     * Header whose profile list is rebuilt by addProfileHeader and saved in onSaveInstanceState.
     */
    public AccountHeader drawerHolder;
    /**
     * Listener set by onFriendRequest, kept so that onStop can detach it from drawerListener.
     */
    public DatabaseResultCallback drawerLayout;
    /**
     * Database location the friend listener is attached to, set together with drawerLayout.
     */
    public DatabaseReference drawerListener;
    public Drawer drawer;
    /**
     * Cancelled in onStop; a cancelled java.util.Timer cannot schedule again, so restarting needs
     * a new instance.
     */
    public Timer refreshTimer;

    public NavigationActivity( String screenName )
    {
        super( screenName );
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // Both must be set, which happens only after onFriendRequest ran.
        if ( drawerListener != null && drawerLayout != null ) {
            drawerListener.t( drawerLayout );
        }
        if ( refreshTimer != null ) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Stops before link handling when StartupGuard refuses the start or an initial sync is
        // pending.
        if ( !StartupGuard.canStart( this, TAG ) ) {
            return;
        }
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        if ( uiPrefs.isInitialSyncPending() ) {
            return;
        }
        handleDynamicLink( getIntent() );
    }

    /**
     * Resolves a dynamic link from the given intent, which may be null, and passes the resulting
     * task to ActionListener code 12; nothing happens when a_2.l() returns null.
     */
    public final void handleDynamicLink( Intent intent )
    {
        String currentUid = android.support.v4.media.session.a_2.l();
        if ( currentUid == null ) {
            return;
        }
        g6.a_2 dynamicLinks;
        synchronized ( g6.a_2.class ) {
            // The instance for the default FirebaseApp is fetched under the class lock.
            dynamicLinks = g6.a_2.a( FirebaseApp.getInstance() );
        }
        h6.h_2 linkBuilder = (h6.h_2) dynamicLinks;
        h6.g_2 dynamicLink = new h6.g_2(
                linkBuilder.b, intent != null ? intent.getDataString() : null );
        // Lookup request carrying the intent's data string, or null without an intent.
        Task receivedDynamicLinkTask = linkBuilder.a.doWrite( dynamicLink );
        if ( intent != null ) {
            // Link data carried by the intent itself is used directly when present.
            Parcelable.Creator<h6.a_2> creator = h6.a_2.CREATOR;
            byte[] byteArrayExtra = intent.getByteArrayExtra( "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA" );
            // Missing bytes give null, and the lookup task is kept.
            h6.a_2 parsedDynamicLinkData =
                    byteArrayExtra == null ? null :
                            SafeParcelableSerializer.deserializeFromBytes( byteArrayExtra, creator );
            g6.b_2 index = parsedDynamicLinkData != null ? new g6.b_2(
                    parsedDynamicLinkData ) : null;
            if ( index != null ) {
                // When link data came with the intent, an already-completed task replaces the
                // lookup. The lookup still starts, but gets no listener.
                receivedDynamicLinkTask = Tasks.forResult( index );
            }
        }
        // Bound to this activity, so under the Tasks API the listener is dropped when the activity
        // stops.
        receivedDynamicLinkTask.addOnCompleteListener( this, new ActionListener( this, 12 ) );
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // An activity that is already running gets later links here instead of through onCreate.
        handleDynamicLink( intent );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        if ( drawer != null && outState != null ) {
            // The drawer writes its state into the bundle and returns the bundle used from then
            // on; a null bundle skips both saves.
            outState = drawer.saveInstanceState( outState );
        }
        if ( drawerHolder != null && outState != null ) {
            // The active profile's index in the header list, -1 when there is none.
            outState = drawerHolder.saveInstanceState( outState );
        }
        super.onSaveInstanceState( outState );
    }

    public final void addUpgradeItem()
    {
        // Removing identifier 60 first keeps repeated calls from adding a second upgrade item;
        // users with pro features end up with none.
        drawer.removeItem( 60 );
        if ( !UserData.getHasProFeatures( AppConfig.getTracker().userData ) ) {
            if ( AppConfig.isInitialized() ) {
                IntakeTracker session = AppConfig.getTracker();
                UserData.getHasProFeatures( session.userData );
                UserData.getShowAds( session.userData );
            }
            PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
            drawerItem.withName( new StringHolder( this.getString( R.string.drawer_item_upgrade ).toUpperCase() ) );
            drawerItem.withDescriptionTextColorRes( R.color.drawer_upgrade_description );
            drawerItem.withTextColorRes( R.color.text_accent );
            drawerItem.withIconColorRes( R.color.text_accent );
            drawerItem.withIconTintingEnabled( true );
            drawerItem.withSelectable( false );
            // Same identifier that removeItem(60) looks for.
            drawerItem.withIdentifier( 60 );
            BadgeStyle style = new BadgeStyle();
            // Badge text and badge colours each come from an attribute and colour resource pair.
            style.withTextColor( w_2.x(
                    this,
                    R.attr.drawerBadgeTextColor,
                    R.color.drawer_badge_text ) );
            style.withColor(
                    w_2.x(
                            this,
                            R.attr.drawerBadgeColor,
                            R.color.drawer_badge ) );
            style.withCorners( DimenHolder.fromDp( 20 ) );
            style.withPaddingLeftRightDp( 8 );
            style.withPaddingTopBottomDp( 2 );
            drawerItem.withBadgeStyle( style );

            // The badge is created with a null text.
            drawerItem.withBadge( new StringHolder( null ) );
            Drawable iconDrawable = null;
            try {
                iconDrawable = ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_drawer_upgrade );
            } catch (Exception e) {
                com.bumptech.glide.c_2.s( e );
            }
            // If loading the icon failed, the item is added without one.
            if ( iconDrawable != null ) {
                drawerItem.withIcon( new ImageHolder(
                        iconDrawable ) );
            }
            // Inserted at position 1, below the first item.
            drawer.addItemAtPosition( drawerItem, 1 );
        }
    }

    public final void addProfileHeader()
    {
        // getUid is called unconditionally, so the tracker's syncClient must be non-null here.
        FirebaseUser databaseRef = AppConfig.getTracker().syncClient;
        ProfileDrawerItem p = new ProfileDrawerItem();
        // A header entry that cannot be selected or clicked, tagged with the user's uid.
        p.withSelectable( false );
        p.withNameShown( true );
        p.withEnabled( false );
        p.withTag( databaseRef.getUid() );

        // Anonymous users get the placeholder name, email and icon from resources.
        if ( databaseRef.isAnonymous() ) {
            String name = this.getString( R.string.nav_header_anonymous_name );
            p.withName( name );
            String mail = this.getString( R.string.nav_header_anonymous_email );
            p.withEmail( mail );
            Drawable drawable = null;
            try {
                drawable = ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_profile_anonymous );
            } catch (Exception e) {
                com.bumptech.glide.c_2.s( e );
            }
            if ( drawable != null ) {
                p.withIcon( drawable );
            }
        } else {
            // Signed-in users get the name from a_2.n() and the email from the FirebaseUser; the
            // photo URI from a_2.q() is used when present, the placeholder icon otherwise.
            String name = android.support.v4.media.session.a_2.n();
            p.withName( name );
            String mail = databaseRef.getEmail();
            p.withEmail( mail );
            Uri photoUri = android.support.v4.media.session.a_2.q();
            if ( photoUri == null ) {
                Drawable drawable = null;
                try {
                    drawable = ContextCompat.getDrawable( this, R.drawable.ic_profile_anonymous );
                } catch (Exception e) {
                    com.bumptech.glide.c_2.s( e );
                }
                if ( drawable != null ) {
                    p.withIcon( drawable );
                }
            } else {
                p.withIcon( photoUri );
            }
        }

        // The old list is dropped first, so the profile goes at index 0 of a new list. Making it
        // the active profile also selects it in the drawer while the profile list is shown.
        drawerHolder.clear();
        drawerHolder.addProfile( p, 0 );
        drawerHolder.setActiveProfile( p );
    }

    /**
     * Builds a drawer item in the drawer's theme colours. Each colour comes from a pair of resource
     * ids. The icon is optional: if loading firstBackground fails, the error is reported and the
     * item has no icon.
     */
    public final PrimaryDrawerItem createDrawerStyle( int firstBackground )
    {
        PrimaryDrawerItem style = new PrimaryDrawerItem();
        style.withIconTintingEnabled( true );
        int primaryBg = w_2.x(
                this,
                R.attr.drawerItemSelectedColor,
                R.color.drawer_item_selected );
        style.withSelectedColor( primaryBg );

        int titleText = w_2.x(
                this,
                R.attr.drawerItemTextColor,
                R.color.drawer_item_text );
        style.withTextColor( titleText );

        int iconPrimary = w_2.x(
                this,
                R.attr.drawerItemSelectedTextColor,
                R.color.drawer_item_text_selected );
        style.withSelectedTextColor( iconPrimary );

        int iconSecondary = w_2.x(
                this,
                R.attr.drawerItemDisabledTextColor,
                R.color.drawer_item_text_disabled );
        style.withDisabledTextColor( iconSecondary );

        int selectionDark = w_2.x(
                this,
                R.attr.drawerItemIconColor,
                R.color.drawer_item_icon );
        style.withIconColor( selectionDark );

        int selectionLight = w_2.x(
                this,
                R.attr.drawerItemSelectedIconColor,
                R.color.drawer_item_icon_selected );
        style.withSelectedIconColor( selectionLight );

        int selectionInactive = w_2.x(
                this,
                R.attr.drawerItemDisabledIconColor,
                R.color.drawer_item_icon_disabled );
        style.withDisabledIconColor( selectionInactive );
        Drawable background = null;
        try {
            background = ContextCompat.getDrawable( this, firstBackground );
        } catch (Exception e) {
            com.bumptech.glide.c_2.s( e );
        }
        if ( background != null ) {
            style.withIcon( new ImageHolder(
                    background ) );
        }
        return style;
    }

    /**
     * A friend's team link was opened: reads the friend's connection state for this user at
     * pub/frnds/<friend>/<me> once; the listener (DatabaseResultCallback) then refuses a blocked
     * connection or records it. onStop removes the listener.
     */
    public static void onFriendRequest( NavigationActivity activity, String friendUid )
    {
        String currentUserId = android.support.v4.media.session.a_2.l();
        // The path is the friend's uid followed by the current uid under pub/frnds. This replaces
        // any reference kept from an earlier call.
        activity.drawerListener = DatabaseClient.getRoot().child( "pub" ).child( "frnds" ).child( friendUid ).child( currentUserId );
        // Result handling goes back to this activity through ActionListener code 12.
        activity.drawerLayout = new DatabaseResultCallback(
                new ActionListener( activity, 12 ), friendUid, currentUserId, -1 );
        activity.drawerListener.addValueEventListener( activity.drawerLayout );
    }

    public static void notifyFriendConnected( NavigationActivity activity, String friendUid )
    {
        String currentUserId = android.support.v4.media.session.a_2.l();
        // The event carries the stored analytics bundle's values, copied in by fillBundle.
        EventHelper eventTracker = EventHelper.from( activity );
        AnalyticsBundle analyticsContext = AppPreferences.getInstance( activity ).getAnalyticsBundle();
        Bundle bundle = new Bundle();
        EventHelper.fillBundle( analyticsContext, bundle );
        eventTracker.logEvent( "team_friend_connected", bundle );
        Map<String, Object> friendMap = new HashMap<>();
        // The two keys take the same parts in swapped order, one under each user, and both get the
        // value 1.
        friendMap.put(
                androidx.fragment.app.s.y( "frnds/", currentUserId, "/", friendUid ),
                1 );
        friendMap.put(
                androidx.fragment.app.s.A( new StringBuilder( "frnds/" ).append( friendUid ), "/",
                        currentUserId
                ),
                1 );
        // A single updateChildren call under pub writes both paths as one multi-path update, so
        // the two directions are stored together.
        DatabaseClient.getRoot().child(
                "pub" ).updateChildren( friendMap );
        Toast.makeText( activity, R.string.team_friend_connected, Toast.LENGTH_LONG ).show();
    }
}
