/*
 * Turns a drink create, update or delete into an Intent that a service later carries out. The
 * handler applies the change to the database, the tracker store, analytics events, connected
 * partner apps and the launcher shortcuts. The static factories pack a DrinkEntry into extras
 * through putDrinkExtras, and readDrinkLog unpacks them again. handleIntent branches on the
 * action, then syncs the shortcuts. The instance side keeps one session: start registers it,
 * initNextPartner pops partner ids one at a time and ends by calling scheduleAt or startThread,
 * and release or abort tear it down. isNotReady guards those steps with the started, context,
 * sessionKey and callback fields.
 */
package app.tornezo;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.DatabaseResultCallback;
import app.intake.tasks.TimeoutTask;

import app.googlefit.GoogleFitAuth;

import partner.connection.PartnerConnection;

import listeners.SwitchListener;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.s;

import com.zalrano.hydrocoach.services.TorneZoForegroundService;
import com.zalrano.hydrocoach.services.TorneZoService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.wrapper.TaggedValue;

import app.drinks.DrinkRepository;

import app.runtime.AppConfig;

import app.runtime.IntakeTracker;

import app.runnables.SwitchRunnable;

import com.google.firebase.database.DatabaseReference;

import app.handler.DayRange;
import app.handler.DayRangeFactory;

import app.events.EventHelper;

import app.reminder.RecaptchaTokenRequest;
import app.reminder.TodayReminders;

import cups.CupDrawables;

import app.units.UnitType;
import app.units.GoalUnitConverter;
import app.units.AmountFormatter;

import app.util.AmountComparator;

import app.prefs.AppPreferences;

import org.joda.time.Interval;

import cups.CupThemes;
import cups.CupTypes;

import app.dates.DateKeys;

import app.repository.DiaryRepository;


import app.database.DatabaseClient;

import callbacks.SwitchCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;

import org.joda.time.DateTime;

public final class TorneZo
{
  public static final String TAG = AmountComparator.makeLogTag(TorneZo.class.getSimpleName());
  public HandlerThread handlerThread = null;
  public Context context = null;
  public String sessionKey = null;
  public IntakeTracker store = null;
  public boolean started = false;
  public BasePreferenceFragment callback = null;
  /**
   * Partner connections held by value; release destroys each one and nulls the map, and
   * initNextPartner skips any id already present as a key.
   */
  public HashMap partners = null;
  /**
   * Partner ids still to initialize; initNextPartner pops one per call and must find this stack
   * set, because it calls empty() on it without a null check.
   */
  public Stack pendingPartnerIds = null;
  /**
   * The one intent this instance wraps; createPendingIntent and startService set its target class
   * in place, so the last of those calls decides which service it names.
   */
  public final Intent intent;

  public TorneZo(Intent intent)
  {
    this.intent = intent;
  }

  /**
   * Create without a database write: handleIntent then rebuilds the drink from these extras and
   * needs the diary day, so the day is always put here; the cup size id is added only when
   * non-empty.
   */
  public static TorneZo createDrinkLog(int caller, long diaryDay, UnitType unitType, DrinkEntry drink, String cupSizeId)
  {
    TaggedValue extras = new TaggedValue(18);
    Intent intent = (Intent) extras.value;
    intent.setAction("hydrocoach.action.CREATE_DRINK_LOG");
    intent.putExtra("tornezo.caller", s.n(caller));
    intent.putExtra("tornezo.dodboperation", false);
    intent.putExtra("tornezo.drinklog.diarydayday", diaryDay);
    putDrinkExtras(intent, drink, unitType);
    if (!TextUtils.isEmpty(cupSizeId))
    {
      intent.putExtra("tornezo.cupsize.id", cupSizeId);
    }
    return new TorneZo(intent);
  }

  //creates the drink log from the cup size and also writes it to the database
  public static TorneZo createDrinkLogInDb(int caller, String str)
  {
    // handleIntent's database branch also needs the "tornezo.drinklog.daytotal" extra, which this
    // factory does not put; without it the handler logs a warning and returns before writing
    // anything.
    Intent intent = new Intent();
    intent.setAction("hydrocoach.action.CREATE_DRINK_LOG");
    intent.putExtra("tornezo.caller", s.n(caller));
    intent.putExtra("tornezo.dodboperation", true);
    if (!TextUtils.isEmpty(str))
    {
      intent.putExtra("tornezo.cupsize.id", str);
    }
    return new TorneZo(intent);
  }

  /**
   * With doDbOperation false the handler does no writes and only logs the event, informs connected
   * partners and syncs shortcuts.
   */
  public static TorneZo deleteDrinkLog(int caller, long diaryDay, UnitType unitType, DrinkEntry drink, boolean doDbOperation)
  {
    TaggedValue extras = new TaggedValue(18);
    Intent intent = (Intent) extras.value;
    intent.setAction("hydrocoach.action.DELETE_DRINK_LOG");
    intent.putExtra("tornezo.caller", s.n(caller));
    intent.putExtra("tornezo.dodboperation", doDbOperation);
    intent.putExtra("tornezo.drinklog.diarydayday", diaryDay);
    putDrinkExtras(intent, drink, unitType);
    return new TorneZo(intent);
  }

  /**
   * The drink as readDrinkLog reads it back; the partner value and send states go through the
   * session helper's partner extras.
   */
  public static void putDrinkExtras(Intent intent, DrinkEntry drink, UnitType unitType)
  {
    intent.putExtra("tornezo.drinklog.id", drink.getId());
    intent.putExtra("tornezo.drinklog.title", drink.getTitle());
    // The amount is resolved for the given unit type, with 0 as the fallback.
    intent.putExtra("tornezo.drinklog.amount", DrinkEntry.getAmountOrFallback(drink, unitType, 0L));
    intent.putExtra("tornezo.drinklog.color", DrinkEntry.getColorSafely(drink));
    intent.putExtra("tornezo.drinklog.themeid", DrinkEntry.getCupThemeIdSafely(drink));
    intent.putExtra("tornezo.drinklog.cuptypeid", DrinkEntry.getCupTypeIdSafely(drink, unitType));
    intent.putExtra("tornezo.drinklog.maxamount", DrinkEntry.getMaxAmountSafely(drink, unitType));
    intent.putExtra("tornezo.drinklog.hydrationfactor", DrinkEntry.getHydrationFactorSafely(drink));
    // The fallback intake time matches readDrinkLog's default, so a missing time comes back as the
    // same sentinel.
    intent.putExtra("tornezo.drinklog.intaketime", DrinkEntry.getIntakeTimeSafely(drink, -5364666000000L));
    intent.putExtra("tornezo.drinklog.frompartnerconnection", drink.getFromPartnerConnection());
    android.support.v4.media.session.a_2.G(intent, drink.getPartnerConnectionResult());
    android.support.v4.media.session.a_2.H(intent, drink.getPartnerConnectionSendState());
  }

  /**
   * Missing extras fall back to amount 0, theme and cup type -1, max amount -1, hydration factor
   * 100 and the sentinel intake time; the id is attached afterwards with withId.
   */
  public static DrinkEntry readDrinkLog(Intent particularIntent)
  {
    DrinkEntry drinkEntry = new DrinkEntry(
      particularIntent.getStringExtra("tornezo.drinklog.title"),
      particularIntent.getLongExtra("tornezo.drinklog.amount", 0L),
      particularIntent.getIntExtra("tornezo.drinklog.color", -16746753),
      particularIntent.getIntExtra("tornezo.drinklog.themeid", -1),
      particularIntent.getIntExtra("tornezo.drinklog.cuptypeid", -1),
      particularIntent.getLongExtra("tornezo.drinklog.maxamount", -1L),
      particularIntent.getLongExtra("tornezo.drinklog.maxamount", -1L),
      particularIntent.getIntExtra("tornezo.drinklog.hydrationfactor", 100),
      particularIntent.getLongExtra("tornezo.drinklog.intaketime", -5364666000000L)
    ).withId(particularIntent.getStringExtra("tornezo.drinklog.id"));

    drinkEntry.setFromPartnerConnection(
      particularIntent.getStringExtra("tornezo.drinklog.frompartnerconnection")
    );
    drinkEntry.setPartnerConnectionResult(
      android.support.v4.media.session.a_2.B(particularIntent)
    );
    drinkEntry.setPartnerConnectionSendState(
      android.support.v4.media.session.a_2.C(particularIntent)
    );
    return drinkEntry;
  }

  /**
   * Returns at once when context, intent or action is missing; store must be non-null because its
   * unit type is read before any branch. The early returns inside the branches also skip the
   * shortcut sync at the end.
   */
  public static void handleIntent(Context context, Intent intent, IntakeTracker store, HashMap partnerMap)
  {
    if ((context != null) && (intent != null) && !TextUtils.isEmpty(intent.getAction()))
    {
      String action = intent.getAction();
      // The caller code is compared below with 1, 3, 31 and 32 to choose extra bookkeeping and is
      // also written into every event bundle.
      int caller = s.g(intent.getIntExtra("tornezo.caller", -1));
      boolean doDbOperation = intent.getBooleanExtra("tornezo.dodboperation", false);
      UnitType unitType = store.getUnitType();
      String.valueOf(doDbOperation);
      if ("hydrocoach.action.CREATE_DRINK_LOG".equals(action))
      {
        DrinkEntry drink;
        DayRange range;
        if (doDbOperation)
        {
          // The data-changed mark is set before the guards below, so it stays set even when a
          // guard then returns.
          AppPreferences.getInstance(context).markDataChanged();
          String str = intent.getStringExtra("tornezo.cupsize.id");
          if (TextUtils.isEmpty(str))
          {
            Log.w(TAG, "calling create without cup size id");
            return;
          }
          CupSize cs = store.getReminderEntry(str);
          if (cs == null)
          {
            Log.w(TAG, "no cup size found get id " + str);
            return;
          }
          if (!intent.hasExtra("tornezo.drinklog.daytotal"))
          {
            Log.w(TAG, "need the day total if also doing db modifications of drinklog");
            return;
          }
          // A database create always lands on today's range and is stamped with the current time.
          // The id is a push key taken under that day's reference, so it exists before insertDrink
          // writes the entry.
          range = DayRangeFactory.forToday(store.getReminder());
          drink = new DrinkEntry().withCupSize(cs).withIntakeDateTime(System.currentTimeMillis());
          drink.withId(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, range.day).push().getKey());
          // Only callers 31 and 32 record the new id as the tracker's last created drink.
          if ((caller == 32) || (caller == 31))
          {
            String id = drink.getId();
            AppConfig.getTracker().lastCreatedDrinkId = id;
          }
          // The total passed in by the sender plus this drink's factored amount becomes the new
          // day total; for example, 1000 plus a factored 250 gives 1250.
          long dayTotal = intent.getLongExtra("tornezo.drinklog.daytotal", 0L);
          DrinkRepository.insertDrink(drink, cs, DrinkEntry.getAmountWithFactorOrFallback(drink, unitType, 0) + dayTotal, store.userData,
              range, store.getFlags() == null ? null : store.getFlags().getTotalGoalsReachedForAchievement(), store.sumIntakeAmount(),
              store.syncClient, null);
          // Caller 1 also logs the notification settings with the cup, and caller 3 logs only the
          // cup under its own event name.
          if (caller == 1)
          {
            EventHelper events = EventHelper.get(context);
            ReminderConfig notificationSettings = store.getNotification();
            UnitType eventUnitType = store.getUnitType();
            Bundle bundle = new Bundle();
            EventHelper.putNotificationSettings(bundle, notificationSettings);
            EventHelper.putCupSize(bundle, cs, eventUnitType);
            events.logEvent("drink_noti_touch_cup", bundle);
          }
          else if (caller == 3)
          {
            EventHelper events = EventHelper.get(context);
            UnitType eventUnitType = store.getUnitType();
            Bundle bundle = new Bundle();
            EventHelper.putCupSize(bundle, cs, eventUnitType);
            events.logEvent("perma_noti_touch_cup", bundle);
          }
        }
        else
        {
          // Without a database write the diary day must come from the extras; the sentinel default
          // means it was never set, so nothing is logged or synced.
          long diaryDayMillis = intent.getLongExtra("tornezo.drinklog.diarydayday", -5364666000000L);
          //no diary day given
          if (diaryDayMillis == -5364666000000L)
          {
            return;
          }
          DateTime diaryDay = new DateTime(diaryDayMillis);
          range = DayRangeFactory.forDate(store.getReminder(), diaryDay);
          drink = readDrinkLog(intent);
        }
        // The same interval check decides both the reminder callback and the created_today flag of
        // the event.
        Interval status = range.range;
        if (status.containsNow())
        {
          TodayReminders.onDrinkCreated(context);
        }
        EventHelper events = EventHelper.get(context);
        UnitType eventUnitType = store.getUnitType();
        boolean createdToday = status.containsNow();
        Bundle bundle = new Bundle();
        bundle.putString("caller", s.j(caller));
        bundle.putString("unit", EventHelper.unitName(eventUnitType, "empty"));
        bundle.putBoolean("created_today", createdToday);
        bundle.putBoolean("title", !TextUtils.isEmpty(drink.getTitle()));
        // Amounts in the event are converted to milliliters; the max amount is read in metric
        // before conversion.
        bundle.putLong("amount_ml", GoalUnitConverter.toMilliliters(DrinkEntry.getAmountOrFallback(drink, eventUnitType, 0)));
        bundle.putInt("hydration_factor", DrinkEntry.getHydrationFactorSafely(drink));
        bundle.putString("color", CupDrawables.toHexColor(DrinkEntry.getColorSafely(drink)));
        bundle.putString("cup_theme", CupThemes.getName(DrinkEntry.getCupThemeIdSafely(drink)));
        bundle.putString("cup_type", CupTypes.getName(DrinkEntry.getCupTypeIdSafely(drink, eventUnitType)));
        bundle.putLong("max_amount_ml", GoalUnitConverter.toMilliliters(DrinkEntry.getMaxAmountSafely(drink, UnitType.METRIC)));
        events.logEvent("create_drink", bundle);
        // Every connected partner gets the drink for the range's day, and each insert is logged
        // per partner id.
        if (partnerMap != null)
        {
          for (Object o : partnerMap.values())
          {
            PartnerConnection pc = ((PartnerConnection)o);
            pc.insertDrink(unitType, range.day, drink);
            EventHelper partnerEvents = EventHelper.get(context);
            String uniqueId = pc.getInfo().getUniqueId();
            partnerEvents.logEvent("partner_insert_drink_" + uniqueId, null);
            partnerEvents.logPartnerUse(uniqueId);
          }
        }
        // A create always asks for reminder rescheduling and widget and permanent notification
        // refresh; update and delete ask only when the day contains now.
        Bundle updateBundle = new Bundle();
        updateBundle.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        updateBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
        updateBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        RecaptchaTokenRequest.handleUpdateBundle(context, updateBundle, store);
      }
      else if ("hydrocoach.action.UPDATE_DRINK_LOG".equals(action))
      {
        // Updates need the diary day; the sentinel means it was not given, and the handler
        // returns.
        long diaryDayMillis = intent.getLongExtra("tornezo.drinklog.diarydayday", -5364666000000L);
        if (diaryDayMillis == -5364666000000L)
        {
          return;
        }
        DayRange range = DayRangeFactory.forDate(store.getReminder(), new DateTime(diaryDayMillis));
        DrinkEntry drink = readDrinkLog(intent);
        String id = AmountComparator.emptyToNull(drink.getId());
        Interval status = range.range;
        DateTime diaryDay = range.day;
        // The database write needs both the flag and a non-empty id; the in-memory store is
        // updated only for today's entries, since it holds only those.
        if (doDbOperation && (id != null))
        {
          AppPreferences.getInstance(context).markDataChanged();
          DrinkRepository.drinkRef(diaryDay, id).setValue(drink);
          if (status.containsNow())
          {
            store.putIntakeEntry(drink);
          }
        }
        if (status.containsNow())
        {
          Bundle updateBundle = new Bundle();
          updateBundle.putBoolean("SCHEDULE_DRINK_REMINDER", true);
          updateBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
          updateBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
          RecaptchaTokenRequest.handleUpdateBundle(context, updateBundle, store);
        }
        EventHelper events = EventHelper.get(context);
        Bundle bundle = new Bundle();
        bundle.putString("caller", s.j(caller));
        events.logEvent("update_drink", bundle);
        if (partnerMap != null)
        {
          for (Object o : partnerMap.values())
          {
            PartnerConnection pc = ((PartnerConnection)o);
            pc.updateDrink(unitType, diaryDay, drink);
            EventHelper partnerEvents = EventHelper.get(context);
            String uniqueId = pc.getInfo().getUniqueId();
            partnerEvents.logEvent("partner_update_drink_" + uniqueId, null);
            partnerEvents.logPartnerUse(uniqueId);
          }
        }
      }
      else if ("hydrocoach.action.DELETE_DRINK_LOG".equals(action))
      {
        long diaryDayMillis = intent.getLongExtra("tornezo.drinklog.diarydayday", -5364666000000L);
        if (diaryDayMillis == -5364666000000L)
        {
          return;
        }
        DayRange range = DayRangeFactory.forDate(store.getReminder(), new DateTime(diaryDayMillis));
        DrinkEntry drink = readDrinkLog(intent);
        Interval status = range.range;
        DateTime diaryDay = range.day;
        // Delete order: first the drink is copied under the pending-delete node, then its entry is
        // removed, then the day total is rewritten. The copy is cleared again at the end of the
        // partner branch, which runs only when partnerMap is non-null.
        if (doDbOperation)
        {
          AppPreferences.getInstance(context).markDataChanged();
          //set as pending delete in the database
          String id = drink.getId();
          android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("con-drnk-del-pen")
              .child(DateKeys.toKey(diaryDay)).child(id).setValue(drink);
          DrinkRepository.drinkRef(diaryDay, drink.getId()).setValue(null);
          // New total is the sender's total minus the factored amount, e.g. 1250 minus 250 gives
          // 1000; without the extra the default 0 yields a negative total.
          long newDayTotal = (intent.getLongExtra("tornezo.drinklog.daytotal", 0L) - DrinkEntry.getAmountWithFactorOrFallback(drink, unitType, 0));
          DiaryRepository.dayTotalRef(diaryDay).setValue(newDayTotal);
          if (status.containsNow())
          {
            store.removeIntake(drink.getId());
          }
        }
        if (status.containsNow())
        {
          Bundle updateBundle = new Bundle();
          updateBundle.putBoolean("SCHEDULE_DRINK_REMINDER", true);
          updateBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
          updateBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
          RecaptchaTokenRequest.handleUpdateBundle(context, updateBundle, store);
        }
        EventHelper events = EventHelper.get(context);
        Bundle bundle = new Bundle();
        bundle.putString("caller", s.j(caller));
        events.logEvent("delete_drink", bundle);
        if (partnerMap != null)
        {
          // A connected partner is told to delete only when the drink has an id and holds an entry
          // id for that partner's unique id.
          for (Object p : partnerMap.values())
          {
            PartnerConnection pc = ((PartnerConnection)p);
            String id = AmountComparator.emptyToNull(drink.getId());
            if (id != null)
            {
              String pid = AmountComparator.emptyToNull(drink.getPartnerEntryId(pc.getInfo().getUniqueId()));
              if (pid != null)
              {
                pc.deleteDrink(unitType, diaryDay, id, pid);
                EventHelper partnerEvents = EventHelper.get(context);
                String uniqueId = pc.getInfo().getUniqueId();
                partnerEvents.logEvent("partner_delete_drink_" + uniqueId, null);
                partnerEvents.logPartnerUse(uniqueId);
              }
            }
          }
          //partners that are not connected keep a pending delete of their entry
          HashMap<String, PartnerSendState> pscs = drink.getPartnerConnectionSendState();
          // Each send-state key is compared with the unique id of each connected partner; keys
          // with no match get the partner entry id written under their pending-delete reference.
          if (pscs != null)
          {
            for (String st : pscs.keySet())
            {
              boolean connected = false;
              for (Object o : partnerMap.values())
              {
                PartnerConnection pc = ((PartnerConnection)o);
                if (pc.getInfo().getUniqueId().equals(st))
                {
                  connected = true;
                  break;
                }
              }
              if (!connected)
              {
                GoogleFitAuth.getPendingDeleteRef(diaryDay, st, drink.getId()).setValue(drink.getPartnerEntryId(st));
              }
            }
          }
          // If the drink was imported from a partner that is not connected now, that partner's
          // entry also gets a pending delete.
          if ((drink.getPartnerConnectionResult() != null) && (drink.getFromPartnerConnection() != null))
          {
            boolean found = false;
            for (Object o : partnerMap.values())
            {
              PartnerConnection pc = ((PartnerConnection)o);
              if (pc.getInfo().getUniqueId().equals(drink.getFromPartnerConnection()))
              {
                found = true;
                break;
              }
            }
            if (found == false)
            {
              GoogleFitAuth.getPendingDeleteRef(diaryDay, drink.getFromPartnerConnection(), drink.getId())
                  .setValue(drink.getPartnerEntryId(drink.getFromPartnerConnection()));
            }
          }
          // Clears the pending-delete copy written before the entry was removed.
          String id = drink.getId();
          android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("con-drnk-del-pen")
              .child(DateKeys.toKey(diaryDay)).child(id).setValue(null);
        }
      }
      //keep the launcher shortcuts in sync with the most used cup sizes
      if (Build.VERSION.SDK_INT >= 25)
      {
        // ShortcutManager exists only from API 25, and the service can still be absent, hence both
        // checks.
        ShortcutManager ssm = context.getSystemService(ShortcutManager.class);
        if (ssm != null)
        {
          // At most three cup sizes come back, in the store's order; with none, every dynamic
          // shortcut is removed and the method returns.
          ArrayList usr = store.getSortedReminders(3);
          if (usr.size() == 0)
          {
            ssm.removeAllDynamicShortcuts();
            return;
          }
          List<ShortcutInfo> dsl = ssm.getDynamicShortcuts();
          ArrayList<String> toRemove = new ArrayList<>();
          // First pass removes shortcuts whose id matches no current cup size; the list is then
          // read again so the second pass sees what is left.
          for (ShortcutInfo sc : dsl)
          {
            boolean contains = false;
            for (CupSize cs : (ArrayList<CupSize>) usr)
            {
              if (TextUtils.equals(sc.getId(), cs.getId()))
              {
                contains = true;
              }
            }
            if (!contains) toRemove.add(sc.getId());
          }
          ssm.removeDynamicShortcuts(toRemove);
          dsl = ssm.getDynamicShortcuts();
          ArrayList toAdd = new ArrayList<>();
          ArrayList toUpdate = new ArrayList<>();
          // Second pass builds one shortcut per cup size, labelled with the formatted amount; ids
          // already present go to the update list and new ones to the add list.
          for (CupSize cs : (ArrayList<CupSize>) usr)
          {
            boolean contains = false;
            for (ShortcutInfo sc : dsl)
            {
              if (TextUtils.equals(sc.getId(), cs.getId()))
              {
                contains = true;
              }
            }
            UnitType ut = store.getUnitType();
            String amf = new AmountFormatter(ut).format(CupSize.getAmountOrFallback(cs, 0));
            ShortcutInfo.Builder scb = ShortcutApi.newBuilder(context, cs.getId()).setShortLabel(amf).setLongLabel(amf)
                .setActivity(new ComponentName(context, MainActivity.class));
            String cupSizeId = cs.getId();
            // The shortcut opens MainActivity with caller 31, one of the codes the create branch
            // checks to record the last created drink id, and with the cup size id.
            scb = scb.setIntent(MainActivity.createIntent(context, 31, System.currentTimeMillis(), false, s.e, cupSizeId));
            if (Build.VERSION.SDK_INT >= 26)
            {
              // From API 26 the icon is adaptive: a white square filling the bitmap with the cup
              // centered at its own size; for example, a 108-pixel icon and a 60 by 80 cup give
              // offsets 24 and 14.
              int avSize = context.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
              Drawable drawable_3 = CupDrawables.getCupDrawable(context, cs, store.getUnitType(), true, UserData.getHasProFeatures(store.userData));
              Bitmap bitmap = Bitmap.createBitmap(avSize, avSize, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(bitmap);
              Paint paint = new Paint();
              paint.setStyle(Paint.Style.FILL);
              paint.setColor(Color.WHITE);
              canvas.drawRect(0, 0, avSize, avSize, paint);
              int intrinsicHeight = drawable_3.getIntrinsicHeight();
              int intrinsicWidth = drawable_3.getIntrinsicWidth();
              int offsetX = (int)((((float)avSize) - ((float)intrinsicWidth)) / 2);
              int offsetY = (int)((((float)avSize) - ((float)intrinsicHeight)) / 2);
              drawable_3.setBounds(offsetX, offsetY, intrinsicWidth + offsetX, intrinsicHeight + offsetY);
              drawable_3.draw(canvas);
              ShortcutApi.setIcon(scb, Icon.createWithAdaptiveBitmap(bitmap));
            }
            else
            {
              //diameter of the white circle and size of the whole icon
              int avSize = context.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_circle_size);
              int nlargeSize = context.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_bitmap_size);
              Drawable drawable = CupDrawables.getCupDrawable(context, cs, store.getUnitType(), true, UserData.getHasProFeatures(store.userData));
              Bitmap bitmap = Bitmap.createBitmap(nlargeSize, nlargeSize, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(bitmap);
              Paint paint = new Paint();
              paint.setStyle(Paint.Style.FILL);
              paint.setColor(Color.WHITE);
              //draw circle
              canvas.drawCircle(nlargeSize / 2.0f, nlargeSize / 2.0f, avSize / 2.0f, paint);
              //the cup is drawn at 0.7 of its own size
              float dense = 0.7f;
              int cuph = (int)(drawable.getIntrinsicHeight() * dense);
              int cupw = (int)(drawable.getIntrinsicWidth() * dense);
              // Centering uses the scaled size; for example, a 96-pixel bitmap and a 100-pixel cup
              // scaled to 70 give an offset of 13 on each axis.
              int offx = (int)((((float)nlargeSize) - ((float)cupw)) / 2);
              int offy = (int)((((float)nlargeSize) - ((float)cuph)) / 2);
              drawable.setBounds(offx, offy, cupw + offx, cuph + offy);
              drawable.draw(canvas);
              ShortcutApi.setIcon(scb, Icon.createWithBitmap(bitmap));
            }
            if (contains == false)
            {
              toAdd.add(scb.build());
            }
            else
            {
              toUpdate.add(scb.build());
            }
          }
          // New shortcuts are added and existing ones updated in two batch calls, after the
          // removals above.
          ShortcutApi.addDynamicShortcuts(ssm, toAdd);
          ShortcutApi.updateShortcuts(ssm, toUpdate);
        }
      }
    }
    else if (intent != null)
    {
      intent.getAction();
    }
  }

  /**
   * typeID is the request code, so distinct codes give separate pending intents, while a matching
   * one is updated in place. API 26 and above targets the foreground service class, older versions
   * the plain service.
   */
  public final PendingIntent createPendingIntent(Context context, int typeID)
  {
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    if (Build.VERSION.SDK_INT >= 26)
    {
      intent.setClass(context, TorneZoForegroundService.class);
      return PendingIntent.getForegroundService(context, typeID, intent, flags);
    }
    intent.setClass(context, TorneZoService.class);
    return PendingIntent.getService(context, typeID, intent, flags);
  }

  /**
   * Pops one id per call and recurses for ids that are already connected or not enabled in
   * settings. When the stack is empty, a non-null time goes to scheduleAt, and null goes to
   * startThread.
   */
  public final void initNextPartner(Long scheduleNextTime)
  {
    if (isNotReady()) return;
    if (pendingPartnerIds.empty())
    {
      if (scheduleNextTime != null)
      {
        scheduleAt(scheduleNextTime);
        return;
      }
      startThread();
      return;
    }
    String str3 = ((String)pendingPartnerIds.pop());
    if (partners == null)
    {
      partners = new HashMap<>();
    }
    if (partners.containsKey(str3))
    {
      initNextPartner(scheduleNextTime);
      return;
    }
    // The connection is built for the popped id and checked for any transaction type that is
    // supported and enabled in settings.
    PartnerConnection p = android.support.v4.media.session.a_2.g(context, str3);
    if (p.getInfo().isAnyTransactionTypeSupportedAndEnabledInSettings(context) == false)
    {
      initNextPartner(scheduleNextTime);
      return;
    }
    // This path returns without recursing, so any remaining ids wait on the callback built from
    // this instance and the same schedule time.
    p.initialize(new SwitchCallback(5, this, scheduleNextTime));
  }

  /**
   * All four fields are set together by start. release clears started, context and sessionKey, and
   * abort also clears callback, so either makes every guarded method return early.
   */
  public final boolean isNotReady()
  {
    return (!started || context == null || sessionKey == null || callback == null);
  }

  /**
   * Listens on the day-total reference of the day containing the given time. When child listeners
   * are enabled, a timer also runs a timeout task after 1000 ms with the same timer, reference and
   * listener.
   */
  public final void scheduleAt(long p)
  {
    if (isNotReady()) return;
    Timer timer_2 = new Timer();
    final DatabaseReference rq = DiaryRepository.dayTotalRef(new DateTime(p));
    DatabaseResultCallback lnr = new DatabaseResultCallback(
      this, timer_2, rq
    );

    if (AppConfig.useChildListeners())
    {
      timer_2.schedule(new TimeoutTask(this, timer_2, rq, lnr), 1000L);
    }

    rq.addValueEventListener(lnr);
  }

  /**
   * Releases before notifying, so partners are destroyed and the thread stopped before onFinished
   * runs; clearing callback keeps a later abort from notifying twice.
   */
  public final void abort(boolean releaseEverything)
  {
    release();
    BasePreferenceFragment callback = this.callback;
    if (callback != null)
    {
      callback.onFinished();
    }
    this.callback = null;
  }

  /**
   * A second start while started only reports finished. Bad input reports finished without
   * touching state. Otherwise the session key is the given string, a dash and a fresh push key,
   * and the listener is registered under it.
   */
  public final void start(Context context, String str, BasePreferenceFragment intakeTrackerCallback)
  {
    if (started)
    {
      intakeTrackerCallback.onFinished();
      return;
    }
    if (context != null && !TextUtils.isEmpty(str))
    {
      started = true;
      this.context = context.getApplicationContext();
      String key = this.sessionKey = androidx.fragment.app.s.concat(str, "-").append(DatabaseClient.getRoot().push().getKey()).toString();
      this.callback = intakeTrackerCallback;
      AppConfig.register(key, new SwitchListener(this, this.context, 8, false));
      return;
    }
    intakeTrackerCallback.onFinished();
  }

  /**
   * Starts through the application context and always sets the plain service class, whatever the
   * API level.
   */
  public final void startService(Context context)
  {
    Context appContext = context.getApplicationContext();
    Intent aintent = intent;
    aintent.setClass(context, TorneZoService.class);
    appContext.startService(aintent);
  }

  /**
   * The thread name carries the session key, or "empty" when there is none. The work is one
   * SwitchRunnable posted to its looper, and any exception while starting aborts the session.
   */
  public final void startThread()
  {
    try
    {
      handlerThread = new HandlerThread(
        "TorneZo [" + (TextUtils.isEmpty(sessionKey) ? "empty" : sessionKey) + "]"
      );
      handlerThread.start();
      Looper looper = handlerThread.getLooper();
      new Handler(looper).post(
        new SwitchRunnable(
          this, 14
        )
      );
    }
    catch (Exception ex)
    {
      com.bumptech.glide.c_2.s(ex);
      abort(false);
    }
  }

  /**
   * Unregisters the session and stops the thread, then destroys and drops every partner
   * connection. Finally it clears the fields isNotReady checks, but it leaves callback for abort
   * to clear.
   */
  public final void release()
  {
    if (!TextUtils.isEmpty(sessionKey))
    {
      AppConfig.unregister(sessionKey);
    }
    HandlerThread thread = handlerThread;
    if (thread != null)
    {
      thread.quit();
      handlerThread.interrupt();
    }
    HashMap partners = this.partners;
    if (partners != null)
    {
      for (PartnerConnection pc : (Collection<PartnerConnection>) partners.values())
      {
        pc.destroy();
      }
      this.partners = null;
    }
    context = null;
    sessionKey = null;
    started = false;
  }
}
