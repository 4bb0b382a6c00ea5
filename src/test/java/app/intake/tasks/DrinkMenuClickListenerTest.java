/*
 * Drives the popup menu that each cup size's row in IntakeActivity opens. choose clicks the row's
 * menu button, hands the chosen item straight to the popup's click listener through Robolectric's
 * shadow, and then idles. Each test checks the user's stored cps data, the intake list, or, for
 * pinning, the ShortcutManager.
 */
package app.intake.tasks;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.PopupMenu;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Map;

/** The popup menu of a cup size in IntakeActivity. */
@RunWith(RobolectricTestRunner.class)
public class DrinkMenuClickListenerTest {
    private ActivityController<MainActivity> main;
    /**
     * Key of the cup size under the user's cps node; tests reassign it so that choose acts on
     * another row.
     */
    private String cup;
    /**
     * Opened on the first choose and then reused, so later choices and the checks all read the
     * same list.
     */
    private IntakeActivity intake;

    @Before
    public void startWithACupSize() {
        main = startApp();
        cup = addCupSize("Glass", 250000000L, 100);
    }

    /**
     * The listener is called directly instead of tapping a menu item view. The idle call lets the
     * resulting writes and list updates finish before any check.
     */
    private void choose(int menuItem) {
        if (intake == null) {
            intake = openIntake(main);
        }
        cupRow(intake, cup).findViewById(R.id.intake_cup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
        idle();
    }

    /** Edit opens the cup size; a cup chosen in the catalogue for it replaces its cup. */
    @Test
    public void editOpensTheCupSizeWhoseChangesAreStored() {
        choose(R.id.action_edit);
        // Built from the intent the menu started, so the edit screen receives the cup size it was
        // asked to open.
        CupActivity edit = Robolectric.buildActivity(CupActivity.class, nextStarted(CupActivity.class)).setup().get();
        assertEquals(3, edit.mode);
        edit.cupImage.performClick();
        CupsActivity catalogue = Robolectric.buildActivity(CupsActivity.class, nextStarted(CupsActivity.class)).setup().get();
        tap(grid(catalogue), positionOf(6010));
        // The catalogue's result is handed to the edit screen by hand, because activities built
        // separately in Robolectric do not deliver results to each other.
        shadowOf(edit).receiveResult(catalogue.getIntent(), shadowOf(catalogue).getResultCode(), shadowOf(catalogue).getResultIntent());
        edit.nameView.setText("Big glass");
        edit.findViewById(R.id.cup_done).performClick();
        idle();

        Map<?, ?> stored = (Map<?, ?>) read(userRef().child("cps").child(cup));
        assertEquals(6010L, stored.get("cupTypeId"));
        assertEquals("Big glass", stored.get("title"));
        // The open intake row already shows the new title, without the screen being reopened.
        assertEquals("Big glass", text(cupRow(intake, cup), R.id.intake_cup_title));
    }

    @Test
    public void theInlineGoalShowsTheCupsShareOfTheGoal() {
        choose(R.id.action_show_inline_goal);
        // Integer division truncates to whole percent, and contains lets the text around the
        // number vary.
        long percent = 250000000L * 100 / app.runtime.AppConfig.getTracker().sumIntakeAmount();
        assertTrue(text(cupRow(intake, cup), R.id.intake_cup_amount).contains(percent + ""));
    }

    @Test
    public void deleteRemovesTheCupSizeUnlessItIsTheRemindersCup() {
        String remindersCup = cup;
        // Marks the first cup as the reminders' cup before a second cup is added and deleted.
        userRef().child("prf").child("rmdr").child("defaultCupSizeId").setValue(remindersCup);
        cup = addCupSize("Mug", 300000000L, 100);
        choose(R.id.action_delete);
        assertNull(read(userRef().child("cps").child(cup)));
        // Only the reminders' cup row is left.
        assertEquals(1, intake.cupList.getChildCount());

        cup = remindersCup;
        choose(R.id.action_delete);
        // The reminders' cup stays stored, and a dialog is shown instead.
        assertNotNull(read(userRef().child("cps").child(cup)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pinningAskForAShortcutThatDrinksTheCup() {
        choose(R.id.action_create_shortcut);
        // The pin request appears in the ShortcutManager's pinned list, with the cup key both as
        // its id and in its intent's extra.
        List<ShortcutInfo> pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(cup, pinned.get(0).getId());
        assertEquals(cup, pinned.get(0).getIntent().getStringExtra("main.cupsize.id"));
    }
}
