/*
 * Abstract base for a connection to an external health-data partner. Public methods such as
 * insertDrink, updateDrink, deleteDrink, sendWeight, deleteWeight, requestDrinksOfDay and
 * requestActualWeight pass a chain of gates: the context is still reachable, the transaction type
 * is supported and enabled in settings, and permission is granted. Only then do they hand over to
 * an abstract Impl method that a subclass provides. Around drink and weight writes, progress is
 * recorded in Firebase: a PartnerSendState per entry and provider is set to STARTED before the
 * Impl call and to SUCCESS or ERROR after it, and failed deletes are kept for a later retry. The
 * permission methods work as a pair: startRequestPermissionUiFlow stores the requested types and
 * listener, and onPermissionRequestFinished later writes the outcome into settings and refreshes
 * the preference screen.
 */
package partner.connection;

import com.zalrano.hydrocoach.R;

import app.googlefit.GoogleFitAuth;
import app.units.UnitType;
import callbacks.DrinksResultHandler;
import app.drinks.DrinkRepository;
import app.dates.DateKeys;
import app.goal.GoalSumQuery;
import app.wrapper.WeightReporter;
import app.handler.DayRange;
import app.handler.SwitchHandler;
import app.settings.PartnerConnectionPrefFragment;
import app.settings.PickerClickListener;
import dialogs.CancelListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.preference.PreferenceScreen;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

public abstract class PartnerConnection
{
  public static final String TAG = "PartnerSync22";

  /**
   * The context is held weakly so the connection does not keep it, often an Activity, from being
   * collected. Every public operation re-reads it and stops early once it has been cleared.
   */
  private final WeakReference<Context> mWeakContext;
  /**
   * Provider description consulted by every gate: support flags, settings switches and the unique
   * id that keys all Firebase send-state and pending-delete nodes.
   */
  private final PartnerSyncProvider mInfo;

  // transaction types
  public static final int READ_DRINKS = 10;
  /**
   * Transaction types reuse the same numbers as the send states below (10 and 20 appear in both),
   * so an int only has meaning together with the method it is passed to.
   */
  public static final int WRITE_DRINKS = 11;
  public static final int READ_WEIGHTS = 20;
  public static final int WRITE_WEIGHTS = 21;

  // send states
  public static final int SEND_STARTED = 10;
  /**
   * Only SEND_ERROR lets insertDrink and sendWeight start again. SEND_STARTED blocks every new
   * send, updateDrink included.
   */
  public static final int SEND_ERROR = 20;
  public static final int SEND_SUCCESS = 30;

  /**
   * Set by initializeWithUIResolution or startRequestPermissionUiFlow and read back in
   * onPermissionRequestFinished. It is not cleared when a flow ends.
   */
  private PermissionFlowListener mPermissionFlowListener;
  /**
   * Transaction types of the latest startRequestPermissionUiFlow call. onPermissionRequestFinished
   * writes the flow's result to each of them in settings.
   */
  private int[] mPermissionFlowTypes;

  public PartnerConnection(PartnerSyncProvider info, Context context)
  {
    mInfo = info;
    mWeakContext = new WeakReference<>(context);
  }

  /**
   * @param p The connection object
   * @return The connection's info object
   */
  public static PartnerSyncProvider infoOf(PartnerConnection p)
  {
    return p.mInfo;
  }

  /**
   * Sends a drink to the partner at most once. It returns without writing anything when a gate
   * fails, when the entry already carries a partner entry id for this provider, or when its send
   * state is anything other than absent or SEND_ERROR. The day is needed because the send-state
   * node lives under the day's node.
   */
  public void insertDrink(
      UnitType userUnit, DateTime day, DrinkEntry entry)
  {
    Context ctx = mWeakContext.get();
    if (ctx == null)
    {
      String partnerId = getInfo().getUniqueId();
      return;
    }

    if (entry == null || day == null)
    {
      String partnerId = getInfo().getUniqueId();
      return;
    }

    // check if provider is supported
    if (!mInfo.isSupported())
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    // check if transaction is supported for provider
    if (!mInfo.isTransactionTypeSupported(WRITE_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    if (!mInfo.isTransactionTypeEnabledInSettings(ctx, WRITE_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    if (!isPermissionGranted(ctx, WRITE_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    // An entry that already has a partner entry id was pushed before, so inserting again would
    // create a second copy at the partner.
    if (!TextUtils.isEmpty(entry.getPartnerEntryId(mInfo.getUniqueId())))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    // a new send operation can only be started if there is no send state
    // or the last send operation has finished with send_error
    PartnerSendState sendState = entry.getPartnerConnectionSendState(mInfo.getUniqueId());
    // Trace: a stored SEND_SUCCESS (30) or SEND_STARTED (10) returns here. A SEND_ERROR (20), or a
    // state whose value is null, falls through and retries.
    if (sendState != null)
    {
      Integer sendStateValue = sendState.getSendState();
      if (sendStateValue != null &&
          sendStateValue != SEND_ERROR)
      {
        return;
      }
    }

    // create partner send state
    sendState = new PartnerSendState(mInfo.getUniqueId());
    // A fresh object replaces any earlier error state, so its old fields are dropped. STARTED is
    // written to Firebase before the partner call, so another call arriving meanwhile sees a send
    // in progress and stops at the check above.
    sendState.setSendState(SEND_STARTED);
    sendState.setSendStateUpdatedAt(System.currentTimeMillis());

    entry.putPartnerConnectionSendState(sendState);
    String uniqueId = mInfo.getUniqueId();
    String id = entry.getId();
    // The state goes under the day node, then the entry id, then conSnd, then the provider id. The
    // same node is written again with the outcome below.
    DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, day).child(id).child("conSnd").child(uniqueId).setValue(sendState);

    // The outcome is decided from the returned result right after the subclass call returns.
    PartnerConnectionResult res = insertDrinkImpl(userUnit, ctx, entry);

    // Success needs a non-null result with a null payload. res.text is then kept as the partner's
    // entry id, which later lets updateDrink run and stops another insert.
    if (res != null && res.payload == null)
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      // success: remember the partner entry id
      sendState.setEntryId(res.text);
      sendState.setSendState(SEND_SUCCESS);
    }
    else
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      // A null result, or one carrying a payload, marks SEND_ERROR, which lets a later insertDrink
      // retry.
      sendState.setSendState(SEND_ERROR);
    }

    // store the final send state in firebase
    sendState.setSendStateUpdatedAt(System.currentTimeMillis());

    // The final state and timestamp are put on the entry and written to the same node, replacing
    // the STARTED value.
    entry.putPartnerConnectionSendState(sendState);
    uniqueId = mInfo.getUniqueId();
    id = entry.getId();
    DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, day).child(id).child("conSnd").child(uniqueId).setValue(sendState);
  }

  public abstract PartnerConnectionResult insertDrinkImpl(
      UnitType userUnit, Context ctx, DrinkEntry entry);

  /**
   * Pushes changes for a drink that was sent before. Unlike insertDrink, it requires an existing
   * partner entry id, and it only refuses while a send is STARTED, so both SUCCESS and ERROR allow
   * another update.
   */
  public void updateDrink(
      UnitType userUnit, DateTime day, DrinkEntry entry)
  {
    Context ctx = mWeakContext.get();
    if (ctx == null)
    {
      String partnerId = getInfo().getUniqueId();
      return;
    }

    if (entry == null)
    {
      String partnerId = getInfo().getUniqueId();
      return;
    }

    if (!mInfo.isSupported())
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    // check if transaction is supported for provider
    if (!mInfo.isTransactionTypeSupported(WRITE_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    if (!mInfo.isTransactionTypeEnabledInSettings(ctx, WRITE_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    if (!isPermissionGranted(ctx, WRITE_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    // a new send operation can only be started if the last send operation
    // has finished with send_error or send_success
    PartnerSendState sendState = entry.getPartnerConnectionSendState(mInfo.getUniqueId());
    // The stored Integer is unboxed for the comparison. A state whose value is null does not count
    // as in progress.
    if (sendState != null &&
        sendState.getSendState() != null &&
        sendState.getSendState() == SEND_STARTED)
    {
      // a send operation is still in progress
      return;
    }

    // we try to update.. lets check if we have an entry id
    if (TextUtils.isEmpty(entry.getPartnerEntryId(mInfo.getUniqueId())))
    {
      // we don't have an entry id
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      return;
    }

    // create new send state if there is none
    if (sendState == null)
    {
      // An existing state object is reused, so fields such as its stored entry id survive unless
      // the call succeeds and overwrites them.
      sendState = new PartnerSendState(mInfo.getUniqueId());
    }

    sendState.setSendState(SEND_STARTED);
    sendState.setSendStateUpdatedAt(System.currentTimeMillis());

    entry.putPartnerConnectionSendState(sendState);
    String uniqueId = mInfo.getUniqueId();
    String id = entry.getId();
    DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, day).child(id).child("conSnd").child(uniqueId).setValue(sendState);

    PartnerConnectionResult res = updateDrinkImpl(userUnit, ctx, entry);

    // Same success test as in insertDrink. On error, the state keeps whatever entry id it already
    // had.
    if (res != null && res.payload == null)
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));
      // success: remember the partner entry id
      sendState.setEntryId(res.text);
      sendState.setSendState(SEND_SUCCESS);
    }
    else
    {
      String partnerId = getInfo().getUniqueId();
      String amount = String.valueOf(DrinkEntry.getAmountOrFallback(entry, userUnit, -1));

      sendState.setSendState(SEND_ERROR);
    }

    // store the final send state in firebase
    sendState.setSendStateUpdatedAt(System.currentTimeMillis());
    entry.putPartnerConnectionSendState(sendState);
    uniqueId = mInfo.getUniqueId();
    id = entry.getId();
    DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, day).child(id).child("conSnd").child(uniqueId).setValue(sendState);
  }

  public abstract PartnerConnectionResult updateDrinkImpl(
      UnitType userUnit, Context ctx, DrinkEntry entry);

  /**
   * Deletes a drink at the partner while tracking a pending-delete node keyed by day, provider id
   * and app id. The node is set to null when nothing is left to delete or the delete succeeded. It
   * holds partnerId whenever the delete could not run or failed. Example: context already cleared
   * gives node = partnerId; a successful Impl call removes the node.
   */
  public void deleteDrink(UnitType userUnit, DateTime day, String appId, String partnerId)
  {
      // appId is needed to clear the firebase state of the delete operation
      if (TextUtils.isEmpty(appId) || day == null)
      {
        // Without appId or day the pending-delete node cannot be addressed, so nothing is written
        // at all.
        return;
      }

      // nothing to delete at the partner, clear pending delete
      if (TextUtils.isEmpty(partnerId))
      {
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(null);
        return;
      }

      // keep pending delete in firebase
      Context ctx = mWeakContext.get();
      // From this point on, every gate failure keeps the pending delete rather than dropping it,
      // so the delete can be attempted again later.
      if (ctx == null)
      {
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(partnerId);
        return;
      }

      // check if provider is supported
      if (!mInfo.isSupported())
      {
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(partnerId);
        return;
      }

      // check if transaction is supported for provider
      if (!mInfo.isTransactionTypeSupported(WRITE_DRINKS))
      {
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(partnerId);
        return;
      }

      if (!mInfo.isTransactionTypeEnabledInSettings(ctx, WRITE_DRINKS))
      {
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(partnerId);
        return;
      }

      if (!isPermissionGranted(ctx, WRITE_DRINKS))
      {
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(partnerId);
        return;
      }

      // execute delete process
      PartnerConnectionResult res = deleteDrinkImpl(userUnit, ctx, partnerId);

      // Same success test as the drink writes: non-null result and null payload.
      if (res != null && res.payload == null)
      {
        // clear pending delete
        String p = infoOf(this).getUniqueId();
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(null);

      }
      else
      {
        String p = infoOf(this).getUniqueId();
        // keep pending delete for a later retry
        GoogleFitAuth.getPendingDeleteRef(day, mInfo.getUniqueId(), appId).setValue(partnerId);
      }
  }

  public abstract PartnerConnectionResult deleteDrinkImpl(UnitType userUnit, Context ctx, String partnerId);

  /**
   * Every gate failure still calls the callback, with the provider id and null entries, so the
   * caller always gets an answer on those paths. The callback is used without a null check.
   */
  public void requestDrinksOfDay(final DayRange day, final DrinksCallback callback)
  {
    Context ctx = mWeakContext.get();
    if (ctx == null)
    {
      String partnerId = getInfo().getUniqueId();
      callback.onEntriesLoaded(mInfo.getUniqueId(), null);
      return;
    }

    // check if transaction is supported for provider
    if (!mInfo.isTransactionTypeSupported(READ_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      callback.onEntriesLoaded(mInfo.getUniqueId(), null);
      return;
    }

    if (!mInfo.isTransactionTypeEnabledInSettings(ctx, READ_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      callback.onEntriesLoaded(mInfo.getUniqueId(), null);
      return;
    }

    if (!isPermissionGranted(ctx, READ_DRINKS))
    {
      String partnerId = getInfo().getUniqueId();
      callback.onEntriesLoaded(mInfo.getUniqueId(), null);
      return;
    }

    // Delivering entries on this path is left to the subclass and the DrinksResultHandler bound to
    // this connection.
    requestDrinksOfDayImpl(ctx, day, callback, new DrinksResultHandler(this, 13));
  }

  public abstract void requestDrinksOfDayImpl(
      Context ctx, DayRange dayRange, DrinksCallback callback, DrinksCallbackImpl callbackImpl);

  /**
   * Returns silently, with no Firebase write, when any gate fails or the weight has no partner
   * entry id for this provider.
   */
  public void deleteWeight(WeightRecord weight)
  {
    Context ctx = mWeakContext.get();
    if (ctx == null)
    {
      return;
    }

    if (weight == null)
    {
      return;
    }

    // check if transaction is supported for provider
    if (!mInfo.isTransactionTypeSupported(WRITE_WEIGHTS))
    {
      return;
    }

    if (!mInfo.isTransactionTypeEnabledInSettings(ctx, WRITE_WEIGHTS))
    {
      return;
    }

    if (!isPermissionGranted(ctx, WRITE_WEIGHTS))
    {
      return;
    }

    // nothing to delete without a partner entry id
    String partnerEntryId  = weight.getPartnerEntryId(mInfo.getUniqueId());
    if (TextUtils.isEmpty(partnerEntryId))
    {
      return;
    }

    PartnerConnectionResult res = deleteWeightImpl(ctx, partnerEntryId);

    // Here any non-null result counts as done and its payload is not inspected. A null result
    // stores the whole weight record under con-wgt-del-fail, the provider id and the partner entry
    // id. Otherwise that node is cleared.
    if (res == null)
    {
      // remember the failed delete
      String partnerId = mInfo.getUniqueId();

      android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("con-wgt-del-fail").child(partnerId).child(partnerEntryId).setValue(weight);
    }
    else
    {
      String partnerId = mInfo.getUniqueId();

      android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("con-wgt-del-fail").child(partnerId).child(partnerEntryId).setValue(null);
    }
  }

  public abstract PartnerConnectionResult deleteWeightImpl(Context ctx, String partnerEntryId);

  /**
   * Follows the once-only rule of insertDrink, but no existing partner entry id is checked; only
   * the send state prevents a repeat.
   */
  public void sendWeight(WeightRecord weight)
  {
    Context ctx = mWeakContext.get();
    if (ctx == null)
    {
      return;
    }

    if (weight == null)
    {
      return;
    }

    // check if transaction is supported for provider
    if (!mInfo.isTransactionTypeSupported(WRITE_WEIGHTS))
    {
      return;
    }

    if (!mInfo.isTransactionTypeEnabledInSettings(ctx, WRITE_WEIGHTS))
    {
      return;
    }

    if (!isPermissionGranted(ctx, WRITE_WEIGHTS))
    {
      return;
    }

    // a new send operation can only be started if there is no send state
    // or the last send operation has finished with send_error
    PartnerSendState sendState = weight.getPartnerConnectionSendStates(mInfo.getUniqueId());
    if (sendState != null)
    {
      Integer sendStateValue = sendState.getSendState();

      if (sendStateValue != null &&
          sendStateValue != SEND_ERROR)
      {
        return;
      }
    }

    // create partner send state
    sendState = new PartnerSendState(mInfo.getUniqueId());
    sendState.setSendState(SEND_STARTED);
    sendState.setSendStateUpdatedAt(System.currentTimeMillis());
    // The entry id is cleared so a STARTED state never carries an id from an earlier attempt.
    sendState.setEntryId(null);

    weight.putPartnerConnectionSendStates(sendState);
    String uniqueId = mInfo.getUniqueId();
    // The weight's day in milliseconds becomes a DateTime. DateKeys.toKey turns that into the key
    // of the wgt child that holds the conSnd state.
    long weightDay = weight.getDay();
    FirebaseUser user = FirebaseAuth.getInstance().f;
    DateTime time = new DateTime(weightDay);
    android.support.v4.media.session.a_2.b(user).child("wgt").child(DateKeys.toKey(time)).child("conSnd").child(uniqueId).setValue(sendState);

    PartnerConnectionResult res = sendWeightImpl(ctx, weight);

    // The entry id is copied from res.text whenever a result exists, even if its payload marks an
    // error. SUCCESS still requires a null payload.
    sendState.setEntryId(res != null ? res.text : null);
    sendState.setSendState(res != null && res.payload == null ? SEND_SUCCESS : SEND_ERROR);

    // store the final send state in firebase
    sendState.setSendStateUpdatedAt(System.currentTimeMillis());

    weight.putPartnerConnectionSendStates(sendState);
    uniqueId = mInfo.getUniqueId();
    weightDay = weight.getDay();
    user = FirebaseAuth.getInstance().f;
    time = new DateTime(weightDay);
    android.support.v4.media.session.a_2.b(user).child("wgt").child(DateKeys.toKey(time)).child("conSnd").child(uniqueId).setValue(sendState);
  }

  public abstract PartnerConnectionResult sendWeightImpl(Context ctx, WeightRecord weight);

  /**
   * Reads the current weight from the partner. Only when that value is positive and equals
   * originalPartnerValue does it build a new WeightRecord for the current time slot and report it.
   * Example: original 72000 and read 72000 continues; a read of 71500 or 0 returns.
   */
  public void requestActualWeight(
      UserData userData,
      WeightRecord existingWeight,
      Measurement measurement,
      LifestyleRecord diary,
      WeatherRecord weather,
      Pregnancy activity,
      Nursing dailyGoal,
      Drink originalPartnerValue)
  {
    Context ctx = mWeakContext.get();
    if (ctx == null)
    {
      return;
    }

    if (userData == null || measurement == null)
    {
      return;
    }

    if (!mInfo.isTransactionTypeSupported(READ_WEIGHTS))
    {
      return;
    }

    if (!mInfo.isTransactionTypeEnabledInSettings(ctx, READ_WEIGHTS))
    {
      return;
    }

    if (!isPermissionGranted(ctx, READ_WEIGHTS))
    {
      return;
    }

    Drink actualWeight = null;

    // Any exception from the subclass, including the declared timeout and interruption, is
    // swallowed and treated as no value.
    try
    {
      actualWeight = requestActualWeightImpl(ctx);
    }
    catch (Exception ignored)
    {
      // nihil
    }

    // Both values are compared as primitive longs, so equal numbers held in different Long objects
    // still match.
    if (actualWeight == null ||
        actualWeight.getValue() == null ||
        actualWeight.getValue() <= 0 ||
        originalPartnerValue == null ||
        originalPartnerValue.getValue() == null ||
        originalPartnerValue.getValue().longValue() != actualWeight.getValue().longValue())
    {
      // only replace entry if old and new value is equal
      return;
    }

    // receivedAt is set to now first, because it chooses the slot below.
    actualWeight.setReceivedAt(System.currentTimeMillis());
    // The previous gram value, if any, is kept as oldValue on the partner result.
    if (existingWeight != null && existingWeight.getGram() != null)
    {
      final Integer gram = existingWeight.getGram();
      actualWeight.setOldValue((long) gram);
    }

    // create new weight record
    SwitchHandler realm = SwitchHandler.getInstance();
    // The slot comes from the user's reminder setting and the receive time. Its start becomes the
    // new record's day and the query's day.
    DayRange day = realm.getOrCreateSlot(userData.getReminder(), new DateTime(actualWeight.getReceivedAt()));

    WeightRecord newWeight = new WeightRecord();
    newWeight.setDay(day.start.getMillis());
    // The long value is narrowed to int, so a value above Integer.MAX_VALUE would wrap around.
    newWeight.setGram(actualWeight.getValue() != null ? (int) (long) actualWeight.getValue() : null);
    newWeight.setFromPartnerConnection(getInfo().getUniqueId());
    newWeight.setPartnerConnectionResult(actualWeight);

    // send report with the actual weight as result
    UnitType userUnit = UserProfile.getUnitTypeSafely(userData.getProfile());
    Integer age = UserProfile.getAgeSafely(userData.getProfile());

    GoalSumQuery query = new GoalSumQuery(
        day.start,
        measurement,
        userUnit,
        age,
        newWeight,
        diary,
        weather,
        activity,
        dailyGoal);

    // The query combines the new weight with measurement, diary, weather and the two remaining
    // records, and is reported for the slot.
    WeightReporter.report(day, query.build(), measurement);
    com.bumptech.glide.d_2.t(day, newWeight, existingWeight);
  }

  public abstract Drink requestActualWeightImpl(Context ctx) throws InterruptedException, ExecutionException, TimeoutException;

  /**
   * Checks if permissions are granted
   * @param ctx context to check with
   * @param permissions transaction types to check
   * @return true, if permissions are granted
   */
  public abstract boolean arePermissionsGranted(Context ctx, int[] permissions);

  /**
   * Single-type convenience: it wraps the type in a one-element array for the subclass's check.
   */
  public boolean isPermissionGranted(Context ctx, int transaction)
  {
    return arePermissionsGranted(ctx, new int[]{transaction});
  }

  /**
   * The array is built on first use, and the same instance is returned afterwards, so a caller
   * writing into it changes what later callers get. Order: read drinks, write drinks, read
   * weights, write weights.
   */
  public static int[] getAllPartnerTransactionTypes()
  {
    if (sAllPartnerTransactionTypes == null)
    {
      sAllPartnerTransactionTypes = new int[] {
          READ_DRINKS,
          WRITE_DRINKS,
          READ_WEIGHTS,
          WRITE_WEIGHTS };
    }

    return sAllPartnerTransactionTypes;
  }
  private static int[] sAllPartnerTransactionTypes;

  /**
   * Narrows the supported-and-enabled types to those still lacking permission and returns a new
   * array, of length zero when all are granted. Example: enabled {10, 21} with only 10 granted
   * gives {21}.
   */
  public int[] getEnabledButNotGrantedTransactionTypes(Context ctx)
  {
    int[] transactionTypes = getInfo().getSupportedAndInSettingsEnabledTransactionTypes(ctx);

    ArrayList<Integer> enabledAndNotGranted = new ArrayList<>();
    for (int t : transactionTypes)
    {
      if (!isPermissionGranted(ctx, t))
      {
        enabledAndNotGranted.add(t);
      }
    }

    if (enabledAndNotGranted.size() <= 0)
    {
      return new int[0];
    }

    int[] result = new int[enabledAndNotGranted.size()];

    for (int i = 0; i < enabledAndNotGranted.size(); i++)
    {
      int value = enabledAndNotGranted.get(i);
      result[i] = value;
    }

    return result;
  }

  /**
   * Unknown values, for example 0, map to "empty".
   */
  public static String getReadablePartnerConnectionSendStatus(int sendStatus)
  {
    switch (sendStatus)
    {
      case SEND_STARTED:
        return "started";
      case SEND_ERROR:
        return "error";
      case SEND_SUCCESS:
        return "success";
    }

    return "empty";
  }

  /**
   * Because the numbers overlap with the send states, passing SEND_STARTED (10) here yields
   * "receive_drinks".
   */
  public static String getReadablePartnerTransactionType(int transactionType)
  {
    switch (transactionType)
    {
      case READ_DRINKS:
        return "receive_drinks";
      case WRITE_DRINKS:
        return "send_drinks";
      case READ_WEIGHTS:
        return "receive_weights";
      case WRITE_WEIGHTS:
        return "send_weights";
    }

    return "empty";
  }

  public static String getDataTypeText(Context ctx, int transactionType)
  {
    // Reading and writing share one label per kind of data. Unknown types give null.
    switch (transactionType)
    {
      case READ_DRINKS:
      case WRITE_DRINKS:
        return ctx.getString(R.string.partner_data_drinks);

      case READ_WEIGHTS:
      case WRITE_WEIGHTS:
        return ctx.getString(R.string.partner_data_weight);
    }

    return null;
  }

  public void onNewIntent(Intent intent)
  {
    // Only works when the stored context is a still-reachable Activity; otherwise it throws. The
    // overload it delegates to does nothing here.
    Activity activity = getActivity();
    if (activity == null)
    {
      throw new RuntimeException("wrong context - no activity");
    }

    onNewIntent(activity, intent);
  }

  public void onNewIntent(Activity activity, Intent fromIntent)
  {

  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Same Activity requirement. The overload it calls returns false here, so by default no result
    // is handled.
    Activity activity = getActivity();
    if (activity == null)
    {
      throw new RuntimeException("wrong context - no activity");
    }

    return onActivityResult(activity, requestCode, resultCode, data);
  }

  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
    return false;
  }

  public PartnerSyncProvider getInfo() { return mInfo; }
  public Context getContext() { return mWeakContext.get(); }
  public Activity getActivity() {
    // Returns null both when the context was cleared and when it is not an Activity.
    Context ctx = mWeakContext.get();
    if (ctx instanceof Activity)
    {
      return (Activity) ctx;
    }
    return null;
  }

  /* title of permission */
  public String getPrefTitle(Context ctx, int transactionType)
  {
    // Read types use partner_pref_receive and write types use partner_pref_send, each formatted
    // with the data-kind text and the provider's display name. Other types give null.
    switch (transactionType)
    {
      case READ_DRINKS:
      case READ_WEIGHTS:
        return ctx.getString(
            R.string.partner_pref_receive,
            getDataTypeText(ctx, transactionType),
            mInfo.getDisplayName());

      case WRITE_DRINKS:
      case WRITE_WEIGHTS:
        return ctx.getString(
            R.string.partner_pref_send,
            getDataTypeText(ctx, transactionType),
            mInfo.getDisplayName());
    }

    return null;
  }

  public abstract void initialize(InitListener listener);

  public void needsResolution(NoResolutionCallback callback)
  {
    // With the context gone, the callback hears false at once and the subclass is not asked.
    Context context = getContext();
    if (context == null)
    {
      callback.onPartnerSyncResult(this, false);
      return;
    }

    needsResolution(context, callback);
  }

  public abstract void needsResolution(Context context, NoResolutionCallback callback);

  public void showNoResolutionDialog(final ConfigTarget target)
  {
    // Skipped when there is no live activity or it is finishing, since no dialog can be shown
    // then. The dialog is not cancelable, so only its button, whose action gets the target and
    // code 0, closes it.
    final Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(false);
    builder.setMessage(activity.getString(R.string.partner_not_available, getInfo().getDisplayName()));
    builder.setPositiveButton(R.string.dialog_close, new DialogClickAction(PartnerConnection.this, target, 0));
    builder.show();
  }
  public abstract void initializeWithUIResolution(InitListener listener, ConfigTarget target, boolean showResolutionDialog);

  public void initializeWithUIResolution(InitListener listener, PermissionFlowListener permissionListener, ConfigTarget target)
  {
    // The permission listener is stored before delegating so onPermissionRequestFinished can reach
    // it. mPermissionFlowTypes keeps the value from the last startRequestPermissionUiFlow call.
    // This overload always asks for the resolution dialog.
    mPermissionFlowListener = permissionListener;

    initializeWithUIResolution(listener, target, true);
  }

  /**
   * Start connection permission flow
   * @param requestTransactionTypes transaction types to request permissions for
   * @param permissionListener notified when the permission flow has finished
   * @param target passed on to the permission flow
   */
  public void startRequestPermissionUiFlow(int[] requestTransactionTypes, PermissionFlowListener permissionListener, ConfigTarget target)
  {
    Activity activity = getActivity();
    if (activity == null)
    {
      throw new RuntimeException("permission flow can only be started by actvity context");
    }

    // Both fields are stored before either branch, because the immediate path and the subclass
    // flow both end in onPermissionRequestFinished, which reads them.
    mPermissionFlowTypes = requestTransactionTypes;
    mPermissionFlowListener = permissionListener;

    // check if all given permissions are granted
    if (arePermissionsGranted(activity, requestTransactionTypes))
    {
      // When all requested types are already granted, no UI is shown and the flow finishes at once
      // with true.
      onPermissionRequestFinished(true);
    }
    else
    {
      startRequestPermissionUiFlow(activity, requestTransactionTypes, target);
    }
  }

  public abstract void startRequestPermissionUiFlow(Activity activity, int[] requestTransactionTypes, ConfigTarget target);

  public void showPermissionExpiredDialog(final ConfigTarget target)
  {
    final Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }

    // Cancelable: the close button uses PickerClickListener with 2, the cancel button uses
    // DialogClickAction with 1, and cancelling by other means reaches CancelListener. All three
    // get the target.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(true);
    builder.setMessage(R.string.partner_permission_expired);
    builder.setPositiveButton(R.string.dialog_close, new PickerClickListener(2, PartnerConnection.this, target));
    builder.setOnCancelListener(new CancelListener(PartnerConnection.this, target));
    builder.setNegativeButton(R.string.dialog_cancel, new DialogClickAction(PartnerConnection.this, target, 1));
    builder.show();
  }

  public void onPermissionRequestFinished(boolean success)
  {
    // Without a listener nothing happens. The listener must be a SwitchHandler whose target is a
    // PartnerConnectionPrefFragment, otherwise the casts throw ClassCastException.
    PermissionFlowListener listener = mPermissionFlowListener;
    if (listener == null)
    {
      return;
    }

    int[] typesToUpdate = mPermissionFlowTypes;
    PartnerConnectionPrefFragment fragment = (PartnerConnectionPrefFragment) ((SwitchHandler) listener).target;
    if (fragment.connection == null)
    {
      return;
    }

    // store the result of the flow in the settings
    if (typesToUpdate != null && typesToUpdate.length > 0)
    {
      // Each requested type is switched to the outcome: a denied flow turns those types off in
      // settings, a granted one turns them on.
      for (int type : typesToUpdate)
      {
        fragment.connection.getInfo().setTransactionTypeEnabledInSettings(fragment.requireContext(), type, success);
      }
    }

    // The preferences are refreshed from the new settings before the screen is enabled again.
    PartnerConnectionPrefFragment.refreshPartnerPreferences(fragment);
    fragment.getPreferenceScreen().setEnabled(true);

    if (success)
    {
      // On success the host activity is notified and no message is shown.
      fragment.hostActivity.notifyPermissionChanged();
      return;
    }

    // The denial message is only shown while the fragment's view and contexts still exist.
    if (fragment.getView() != null && fragment.getView().getContext() != null && fragment.getContext() != null)
    {
      w_2.F(fragment.getView(), R.string.partner_permission_denied, 0).show();
    }
  }

  public void destroy()
  {
    // Forwards only when the context is still reachable. The overload here does nothing.
    Context context = getContext();
    if (context != null)
    {
      destroy(context);
    }
  }

  public void destroy(Context context)
  {

  }
}
