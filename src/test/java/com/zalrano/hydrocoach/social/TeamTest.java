/*
 * Drives the team tab of a freshly started main screen with Robolectric and checks both the rows
 * on screen and the values written to the database. openTeamTab selects the drawer entry and
 * returns the fragment in the main content area. startTeam walks the empty state's start button
 * through the public name screen while SocialSupport.covered keeps the main screen paused and
 * stopped, so the team tests that call it begin from the same two-row list. row forces a layout
 * before reading a row. friend collects the paths for one friend into a shared map, which one
 * multi-path update then writes. Friend links arrive as view intents delivered to the running main
 * screen.
 */
package com.zalrano.hydrocoach.social;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalrano.hydrocoach.social.SocialSupport.stored;
import static com.zalrano.hydrocoach.social.SocialSupport.uid;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseClient;
import app.team.TeamFragment;

/** The team tab (drawer item 41): starting a team, its links, leaving it, the profile, friend links. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    static TeamFragment openTeamTab(MainActivity main) {
        main.drawer.setSelection(41, true);
        idle();
        // The cast throws ClassCastException if another fragment sits in main_content, so later
        // steps never run against the wrong screen.
        return (TeamFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The team tab's empty state, "start", the public name screen: the team is shown. */
    static TeamFragment startTeam(MainActivity main, TeamFragment team, String name) {
        team.emptyStateView.findViewById(R.id.retry_empty).performClick();
        idle();
        // The start button must launch PublicNameActivity, which nextStarted asserts; Robolectric
        // only records started activities, so the name screen is built by hand from that exact
        // intent.
        Intent nameIntent = nextStarted(PublicNameActivity.class);
        // Running the name screen inside covered pauses and stops the main screen first and
        // resumes it afterwards, so the team tab's reaction to the new name has happened by the
        // time the caller looks.
        SocialSupport.covered(main, () -> {
            PublicNameActivity screen = Robolectric.buildActivity(PublicNameActivity.class, nameIntent).setup().get();
            idle();
            // an empty name is refused with the hint what to enter
            screen.findViewById(R.id.finish_name_button).performClick();
            idle();
            assertFalse(screen.isFinishing());
            // getError gives a CharSequence that may be null; String.valueOf turns a missing error
            // into "null", so the comparison fails instead of throwing.
            assertEquals(screen.getString(R.string.team_enter_name), String.valueOf(screen.nameLayout.getError()));
            ((EditText) screen.findViewById(R.id.name)).setText(name);
            screen.findViewById(R.id.finish_name_button).performClick();
            idle();
            assertTrue(screen.isFinishing());
        });
        // The same fragment instance is returned, and the callers rely on it being refreshed in
        // place rather than replaced.
        return team;
    }

    static View row(TeamFragment team, int position) {
        RecyclerView list = team.recyclerView;
        // Measures at an exact width of 1080 with a height spec of 0, which is UNSPECIFIED, then
        // lays out into 1080 by 1920 so view holders get bound; without this
        // findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startingATeamShowsTheOwnRowAndTheInviteRowWhoseLinkCanBeCopiedAndShared() {
        MainActivity main = startWithIntroAndGoalDone();
        TeamFragment team = openTeamTab(main);
        assertTrue(team.emptyStateView.isShown());

        startTeam(main, team, "Ann");

        assertTrue(team.recyclerView.isShown());
        // Position 0 is the user's own row with the chosen name, position 1 the invite row
        // carrying the copy and share actions.
        assertEquals(2, team.adapter.getItemCount());
        assertEquals("Ann", ((TextView) row(team, 0).findViewById(R.id.item_intake_title)).getText().toString());
        assertEquals(Boolean.TRUE, stored("users/" + uid() + "/prf/flg/useTeam"));
        String link = "https://" + app().getPackageName() + "/" + uid();

        row(team, 1).findViewById(R.id.action_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copied_link), ShadowToast.getTextOfLatestToast());

        row(team, 1).findViewById(R.id.action_share).performClick();
        idle();
        // Sharing goes through a chooser, so the recorded intent is the chooser and the real send
        // intent sits in its EXTRA_INTENT; only containment of the link is checked, leaving room
        // for text around it.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    /** The keyboard's Done in the name field submits the name, as the finish button does. */
    @Test
    public void doneOnTheKeyboardSubmitsThePublicName() {
        MainActivity main = startWithIntroAndGoalDone();
        TeamFragment team = openTeamTab(main);
        team.emptyStateView.findViewById(R.id.retry_empty).performClick();
        idle();
        Intent nameIntent = nextStarted(PublicNameActivity.class);
        SocialSupport.covered(main, () -> {
            PublicNameActivity screen = Robolectric.buildActivity(PublicNameActivity.class, nameIntent).setup().get();
            idle();
            EditText name = screen.findViewById(R.id.name);
            name.setText("Ann");
            // onEditorAction with IME_ACTION_DONE reaches the field's editor action listener as
            // the keyboard would; the finish button is never clicked here.
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
            assertTrue(screen.isFinishing());
        });
        // Checked after covered returns, once the main screen has resumed and the looper has been
        // drained.
        assertEquals(Boolean.TRUE, stored("users/" + uid() + "/prf/flg/useTeam"));
    }

    @Test
    public void leavingTheTeamMarksTheUserAsQuitAndTurnsTheTeamOff() {
        MainActivity main = startWithIntroAndGoalDone();
        TeamFragment team = startTeam(main, openTeamTab(main), "Ann");

        // clickMenuItem runs the activity's options item handling directly; the confirmation
        // dialog it opens is taken as the latest dialog and confirmed.
        shadowOf(main).clickMenuItem(R.id.leave_team);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Leaving writes two places: the public quit flag, and the private useTeam flag, which
        // turns FALSE rather than being removed.
        assertEquals(Boolean.TRUE, stored("pub/users/" + uid() + "/quit"));
        assertEquals(Boolean.FALSE, stored("users/" + uid() + "/prf/flg/useTeam"));
        assertTrue(team.emptyStateView.isShown());
        assertFalse(team.recyclerView.isShown());
    }

    @Test
    public void theOwnPublicProfileOpensFromTheMenuWithNameAndLink() {
        MainActivity main = startWithIntroAndGoalDone();
        startTeam(main, openTeamTab(main), "Ann");

        shadowOf(main).clickMenuItem(R.id.my_public_profile);
        Intent intent = nextStarted(PublicProfileActivity.class);
        // Built from the intent the menu item started, since Robolectric does not create the
        // profile on its own.
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class, intent).setup().get();
        idle();

        assertEquals("Ann", ((TextView) profile.findViewById(R.id.name_text)).getText().toString());
        assertEquals("https://" + app().getPackageName() + "/" + uid(), ((TextView) profile.findViewById(R.id.share_link_text)).getText().toString());

        // leaving the team from here: confirmed, the screen closes and the user has quit
        shadowOf(profile).clickMenuItem(R.id.action_disconnect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        assertEquals(Boolean.TRUE, stored("pub/users/" + uid() + "/quit"));
    }

    @Test
    public void aFriendsTeamLinkOpenedInTheAppConnectsBothUsers() {
        MainActivity main = startWithIntroAndGoalDone();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app().getPackageName() + "/friend1"));

        // callActivityOnNewIntent hands the link to the already running main screen; the last path
        // segment, friend1, is the friend's uid.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link);
        idle();

        // Both directions hold 1; whole numbers read back from the database arrive as Long, hence
        // 1L.
        assertEquals(1L, stored("pub/frnds/" + uid() + "/friend1"));
        assertEquals(1L, stored("pub/frnds/friend1/" + uid()));
        assertEquals(main.getString(R.string.team_friend_connected), ShadowToast.getTextOfLatestToast());
    }

    /** Friends connected by a link show in the list; an intake counts only when updated during the shown day. */
    @Test
    public void aFriendsIntakeCountsOnlyWhenUpdatedDuringTheShownDay() {
        MainActivity main = startWithIntroAndGoalDone();
        TeamFragment team = startTeam(main, openTeamTab(main), "Ann");
        // The shown day behaves as a half-open range: a friend updated at dayStart counts, while
        // one at dayStart - 1 and one exactly at dayEnd show zero.
        long dayStart = team.adapter.dayRange.start.getMillis();
        long dayEnd = team.adapter.dayRange.end.getMillis();
        Map<String, Object> friends = new HashMap<>();
        friend(friends, "first", dayStart);
        friend(friends, "before", dayStart - 1);
        friend(friends, "after", dayEnd);
        DatabaseClient.getRoot().updateChildren(friends);
        idle();

        // Five rows are the own row, the invite row and the three friends; friend order is not
        // relied on, so names are mapped to amounts from positions 2 to 4.
        assertEquals(5, team.adapter.getItemCount());
        Map<String, String> amounts = new HashMap<>();
        for (int position = 2; position < 5; position++) {
            View row = row(team, position);
            amounts.put(((TextView) row.findViewById(R.id.item_intake_title)).getText().toString(),
                    ((TextView) row.findViewById(R.id.item_intake_value)).getText().toString());
        }
        // Each friend drank 1000000000, so "first" shows that amount in the adapter's own
        // formatter, while the two outside the day show the formatted zero.
        assertEquals(team.adapter.formatter.format(1000000000L), amounts.get("first"));
        assertEquals(team.adapter.formatter.format(0L), amounts.get("before"));
        assertEquals(team.adapter.formatter.format(0L), amounts.get("after"));
    }

    /** A friend connected to this user (code 1 both ways) with 1 l drunk, last updated at the given time. */
    static void friend(Map<String, Object> updates, String friendUid, long updatedAt) {
        // The link is stored both ways with code 1; code 2 on the friend's side marks a block, as
        // the blocked-link test shows.
        updates.put("pub/frnds/" + uid() + "/" + friendUid, 1);
        updates.put("pub/frnds/" + friendUid + "/" + uid(), 1);
        updates.put("pub/users/" + friendUid + "/name", friendUid);
        updates.put("pub/users/" + friendUid + "/drnk", 1000000000L);
        updates.put("pub/users/" + friendUid + "/target", 2000000000L);
        updates.put("pub/users/" + friendUid + "/at", updatedAt);
    }

    /** A friend who blocked this user: the request is refused with a toast and the node reset to 0. */
    @Test
    public void aBlockedFriendLinkIsRefusedAndItsNodeReset() {
        MainActivity main = startWithIntroAndGoalDone();
        Map<String, Object> blocked = new HashMap<>();
        // Seeds the block before the link arrives: friend1's entry for this user holds 2.
        blocked.put("pub/frnds/friend1/" + uid(), 2);
        DatabaseClient.getRoot().updateChildren(blocked);
        idle();

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app().getPackageName() + "/friend1")));
        idle();

        assertEquals(main.getString(R.string.connection_not_allowed), ShadowToast.getTextOfLatestToast());
        // The refusal rewrites the friend's entry to 0 instead of deleting it, and no entry is
        // made under this user's own node, which reads as null.
        assertEquals(0L, stored("pub/frnds/friend1/" + uid()));
        assertNull(stored("pub/frnds/" + uid() + "/friend1"));
    }
}
