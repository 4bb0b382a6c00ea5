package com.zalrano.hydrocoach.ui;

import B2.DatabaseResultCallback;

import C3.s;

import L.d_2;

import P5.f_2;

import V.u_2;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import app.events.AnalyticsBundle;
import app.events.EventHelper;

import b7.h_2;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.w_2;

import f3.ActionListener;

import app.wrapper.StartupGuard;
import app.wrapper.l_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import s2.DeleteResult;

import app.database.DatabaseClient;
import q2.AmountComparator;
import r2.AppPreferences;
import app.runtime.AppConfig;
import app.runtime.SessionState;

/**
 * Base for screens with a navigation drawer. It handles incoming dynamic links, saves drawer
 * selection state, and can add an upgrade item and a profile header.
 */
public abstract class NavigationActivity extends DeleteResult
{
    public static final String TAG = AmountComparator.makeLogTag( NavigationActivity.class.getSimpleName() );
    public l_2 drawerHolder;
    public DatabaseResultCallback drawerLayout;
    public f_2 drawerListener;
    public s drawer;
    public Timer refreshTimer;

    public NavigationActivity( String screenName )
    {
        super( screenName );
    }

    @Override
    public final void onStop()
    {
        // onStop is final, so subclasses cannot skip the cleanup below.
        super.onStop();
        if ( drawerListener != null && drawerLayout != null ) {
            drawerListener.t( drawerLayout );
        }
        // A cancelled java.util.Timer cannot be scheduled again, so a new one is needed after
        // this.
        if ( refreshTimer != null ) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Link handling runs only when startup is allowed and initial sync is not pending.
        if ( !StartupGuard.canStart( this, TAG ) ) {
            return;
        }
        AppPreferences uiPrefs = AppPreferences.get( this );
        if ( uiPrefs.isInitialSyncPending() ) {
            return;
        }
        handleDynamicLink( getIntent() );
    }

    /**
     * Resolves a dynamic link for the signed-in user and returns at once when there is no user id.
     * The intent may be null, in which case the lookup gets a null data string.
     */
    public final void handleDynamicLink( Intent intent )
    {
        String currentUid = android.support.v4.media.session.a_2.l();
        if ( currentUid == null ) {
            return;
        }
        g6.a_2 dynamicLinks;
        synchronized ( g6.a_2.class ) {
            dynamicLinks = g6.a_2.a( o5.h_2.e() );
        }
        h6.h_2 linkBuilder = (h6.h_2) dynamicLinks;
        h6.g_2 dynamicLink = new h6.g_2(
                linkBuilder.b, intent != null ? intent.getDataString() : null );
        Task receivedDynamicLinkTask = linkBuilder.a.doWrite( dynamicLink );
        if ( intent != null ) {
            // Link data carried by the intent itself is used directly when present.
            Parcelable.Creator<h6.a_2> creator = h6.a_2.CREATOR;
            byte[] byteArrayExtra = intent.getByteArrayExtra( "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA" );
            h6.a_2 parsedDynamicLinkData =
                    byteArrayExtra == null ? null :
                            SafeParcelableSerializer.deserializeFromBytes( byteArrayExtra, creator );
            g6.b_2 index = parsedDynamicLinkData != null ? new g6.b_2(
                    parsedDynamicLinkData ) : null;
            // When the byte extra parses, its result replaces the lookup task, which has already
            // been started by then.
            if ( index != null ) {
                receivedDynamicLinkTask = Tasks.forResult( index );
            }
        }
        // The listener is scoped to this activity, so it is removed when the activity stops rather
        // than firing afterwards.
        receivedDynamicLinkTask.addOnCompleteListener( this, new ActionListener( this, 12 ) );
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // The new intent is passed directly because getIntent() keeps returning the old one unless
        // setIntent is called.
        handleDynamicLink( intent );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Each part is saved only if that part of the drawer was built and a bundle was given.
        if ( drawer != null && outState != null ) {
            Y6.h_2 drawerController = (Y6.h_2) drawer.b;
            for ( Object savableItem : drawerController.B.e.values() ) {
                ( (R6.f_2) savableItem ).e( "_selection", outState );
            }
            outState.putInt(
                    "bundle_sticky_footer_selection",
                    drawerController.b );
            outState.putBoolean(
                    "bundle_drawer_content_switched",
                    drawer.q() );
        }
        if ( drawerHolder != null && outState != null ) {
            Y6.c_2 builder = (Y6.c_2) drawerHolder.b;
            // -1 is saved when there is no active profile or it is not in the header list.
            // Matching uses identity (==), not equals.
            int profileSelectionIndex = -1;
            if ( builder.j != null ) {
                ArrayList<b7.j> profileHeaderList = builder.x;
                if ( profileHeaderList != null ) {
                    int iterationIndex = 0;
                    for ( b7.j profileHeader : profileHeaderList ) {
                        if ( profileHeader == builder.j ) {
                            profileSelectionIndex = iterationIndex;
                            break;
                        }
                        ++iterationIndex;
                    }
                }
            }

            outState.putInt(
                    "bundle_selection_header", profileSelectionIndex );
        }
        super.onSaveInstanceState( outState );
    }

    public final void addUpgradeItem()
    {
        // This call receives the same identifier, 60, that the new item is given below.
        drawer.l( 60 );
        // The item is only built for users without pro features. This reads the session, so a
        // session must exist.
        if ( !UserData.getHasProFeatures( AppConfig.getSession().userData ) ) {
            if ( AppConfig.hasSession() ) {
                SessionState session = AppConfig.getSession();
                UserData.getHasProFeatures( session.userData );
                UserData.getShowAds( session.userData );
            }
            P2.a_2 drawerItem = new P2.a_2();
            drawerItem.h = new J5.a_2( this.getString( 2131952505 ).toUpperCase() );
            u_2 plainText = new u_2();
            plainText.b = 2131100117;
            drawerItem.t = plainText;
            u_2 nichts = new u_2();
            nichts.b = 2131101315;
            drawerItem.k = nichts;
            u_2 primary = new u_2();
            primary.b = 2131101315;
            drawerItem.n = primary;
            drawerItem.i = true;
            drawerItem.e = false;
            drawerItem.a = 60;
            Z6.a_2 style = new Z6.a_2( 0 );
            style.b = u_2.d( w_2.x(
                    this,
                    2130969167,
                    2131100392 ) );
            style.a = u_2.d(
                    w_2.x(
                            this,
                            2130969166,
                            2131100391 ) );
            style.c = M5.c_2.b( 20 );
            style.e = M5.c_2.b( 8 );
            style.d = M5.c_2.b( 2 );
            drawerItem.s = style;

            drawerItem.r = new J5.a_2( null );
            Drawable iconDrawable = null;
            // A failed icon load is reported, and the item is then added without an icon.
            try {
                iconDrawable = g4.b_2.o(
                        this,
                        2131231783 );
            } catch (Exception e) {
                com.bumptech.glide.c_2.s( e );
            }
            if ( iconDrawable != null ) {
                drawerItem.g = new d_2(
                        iconDrawable );
            }
            Y6.h_2 drawerController = (Y6.h_2) drawer.b;
            b7.c_2[] drawerItems = new b7.c_2[] { drawerItem };
            S6.a_2 itemRegistry = drawerController.D;
            ArrayList rootItems = itemRegistry.b( Arrays.asList( drawerItems ) );
            if ( itemRegistry.f ) {
                f3.a_2 listenerAdapter = itemRegistry.e;
                ( listenerAdapter != null ?
                        listenerAdapter :
                        R6.g_2.h ).l( rootItems );
            }
            if ( rootItems.size() > 0 ) {
                // Insert at position 1, relative to the items that precede this adapter.
                int offsetIndex = itemRegistry.a.k( itemRegistry.b );
                i1.c_2 itemsWrapper =
                        itemRegistry.c;
                ( (ArrayList) itemsWrapper.c ).addAll( 1 - offsetIndex, rootItems );
                R6.e_2 simpleAdapter = (R6.e_2) itemsWrapper.b;
                if ( simpleAdapter != null ) {
                    // Adapter observers are told about rootItems.size() items inserted from
                    // position 1, which matches the addAll above.
                    simpleAdapter.p( 1, rootItems.size() );
                }
                itemRegistry.c( rootItems );
            }
        }
    }

    /**
     * Builds the header profile for the current user. In the n() branch it uses fixed name and
     * mail strings and the default icon. Otherwise it uses the user's name and mail, plus the
     * photo URI when one exists or the default icon when none does. This needs a session and
     * drawerHolder to be set.
     */
    public final void addProfileHeader()
    {
        w5.j databaseRef = AppConfig.getSession().user;
        b7.j p = new b7.j();
        p.e = false;
        p.g = true;
        p.c = false;
        p.b = ( (x5.e_2) databaseRef ).b.a_3;

        if ( databaseRef.n() ) {
            String name = this.getString( 2131952497 );
            p.i = new J5.a_2( name );
            String mail = this.getString( 2131952495 );
            p.j =
                    new J5.a_2( mail );
            Drawable drawable = null;
            try {
                drawable = g4.b_2.o(
                        this,
                        2131231932 );
            } catch (Exception e) {
                com.bumptech.glide.c_2.s( e );
            }
            if ( drawable != null ) {
                p.h = new d_2(
                        drawable );
            }
        } else {
            String name = android.support.v4.media.session.a_2.n();
            p.i = new J5.a_2( name );
            String mail = ( (x5.e_2) databaseRef ).b.f;
            p.j =
                    new J5.a_2( mail );
            Uri photoUri = android.support.v4.media.session.a_2.q();
            if ( photoUri == null ) {
                Drawable drawable = null;
                try {
                    drawable = g4.b_2.o( this, 2131231932 );
                } catch (Exception e) {
                    com.bumptech.glide.c_2.s( e );
                }
                if ( drawable != null ) {
                    p.h = new d_2(
                            drawable );
                }
            } else {
                // A URI-backed image leaves the drawable unset and stores the photo URI instead.
                d_2 holder = new d_2( 0, 0 );
                holder.a = -1;
                holder.b = photoUri;
                p.h = holder;
            }
        }

        Y6.c_2 drawerBuilder = (Y6.c_2) drawerHolder.b;
        // The old list is dropped first, so the profile goes at index 0 of a new list unless d()
        // or c() filled it again.
        drawerBuilder.x = null;
        drawerBuilder.d();
        drawerBuilder.c();

        Y6.c_2 dr3 = (Y6.c_2) drawerHolder.b;
        if ( dr3.x == null ) {
            dr3.x = new ArrayList<>();
        }
        dr3.x.add( 0, p );
        dr3.d();
        dr3.c();
        if ( dr3.n ) {
            dr3.b();
        }
        Y6.c_2 dr4 = (Y6.c_2) drawerHolder.b;
        dr4.h( p );
        s drawerInstance = dr4.y;
        // The drawer selection is updated only when the drawer instance exists and the n flag is
        // set.
        if ( ( drawerInstance != null ) && dr4.n )
            drawerInstance.p( p.a, false );
    }

    /**
     * Builds the drawer header style. Each colour comes from a pair of resource ids. The
     * background is optional: if loading firstBackground fails, the error is reported and the
     * style has no background.
     */
    public final h_2 createDrawerStyle( int firstBackground )
    {
        h_2 style = new h_2();
        style.i = true;
        int primaryBg = w_2.x(
                this,
                2130969155,
                2131100380 );
        style.j = u_2.d( primaryBg );

        int titleText = w_2.x(
                this,
                2130969159,
                2131100384 );
        style.k = u_2.d( titleText );

        int iconPrimary = w_2.x(
                this,
                2130969161,
                2131100386 );
        style.l = u_2.d( iconPrimary );

        int iconSecondary = w_2.x(
                this,
                2130969160,
                2131100385 );
        style.m = u_2.d( iconSecondary );

        int selectionDark = w_2.x(
                this,
                2130969156,
                2131100381 );
        style.n = u_2.d( selectionDark );

        int selectionLight = w_2.x(
                this,
                2130969158,
                2131100383 );
        style.o = u_2.d( selectionLight );

        int selectionInactive = w_2.x(
                this,
                2130969157,
                2131100382 );
        style.p = u_2.d( selectionInactive );
        Drawable background = null;
        try {
            background = g4.b_2.o( this, firstBackground );
        } catch (Exception e) {
            com.bumptech.glide.c_2.s( e );
        }
        if ( background != null ) {
            style.g = new d_2(
                    background );
        }
        return style;
    }

    /**
     * Records a friend connection: logs an analytics event, then writes both frnds/<me>/<friend>
     * and frnds/<friend>/<me> in a single map under "pub", so the link is stored in both
     * directions.
     */
    public static void notifyFriendConnected( NavigationActivity activity, String friendUid )
    {
        String currentUserId = android.support.v4.media.session.a_2.l();
        EventHelper eventTracker = EventHelper.from( activity );
        AnalyticsBundle analyticsContext = AppPreferences.get( activity ).getAnalyticsBundle();
        Bundle bundle = new Bundle();
        EventHelper.fillBundle( analyticsContext, bundle );
        eventTracker.logEvent( "team_friend_connected", bundle );
        Map<String, Object> friendMap = new HashMap<>();
        friendMap.put(
                androidx.fragment.app.s.y( "frnds/", currentUserId, "/", friendUid ),
                1 );
        friendMap.put(
                androidx.fragment.app.s.A( new StringBuilder( "frnds/" ).append( friendUid ), "/",
                        currentUserId
                ),
                1 );
        DatabaseClient.getRoot().C(
                "pub" ).H( friendMap );
        Toast.makeText( activity, 2131953266, Toast.LENGTH_LONG ).show();
    }
}
