/*
 * Handles realtime database read results by picking one of many behaviours from its kind number.
 * Each instance holds its creator in owner and a value read or computed earlier in payload.
 * Several kinds chain: a read handler builds the next DataListener with itself as owner and its
 * parsed value as payload, so the last link (kind 8) walks back through the owners to collect
 * every earlier value, then computes and saves a daily goal. Other kinds pass a day total on to a
 * drink reference, delete all intake data, insert a drink with an updated day total, check the
 * team public name, and load or calculate a quick goal. Successful reads arrive through C and
 * failures through d, and both switch on the same numbers, so a kind's owner and payload types
 * must agree between both methods and with the code that creates the listener.
 */
package app.intake.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.events.AnalyticsEvents;
import app.goal.GoalSumQuery;
import app.database.DatabaseClient;
import app.dates.DateKeys;
import app.diary.DiaryDayFragment;
import app.tornezo.TorneZo;
import app.drinks.DrinkRepository;
import app.elteren.FinishTargetTask;
import app.elteren.QuickGoalTask;
import app.elteren.SyncPresenter;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.mapper.ConnectionMapper;
import app.model.Gender;
import app.paths.PathBuilder;
import app.repository.DiaryRepository;
import app.runtime.AppConfig;
import app.util.AmountComparator;
import app.store.ProfileStore;
import app.sync.dispatch.MultiTypeDispatcher;
import app.wrapper.TaggedValue;
import app.wrapper.WeightReporter;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeTotal;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * C and d both have their own branch for each kind from 0 to 16. Any other value falls to the
 * default branch, which expects a QuickGoalTask owner and a FirebaseAuth payload.
 */
public final class DataListener implements P5.n_2 {
    /**
     * Chooses the branch in C and d. It is fixed at construction, so one instance takes the same
     * branch on every event it receives.
     */
    public final int kind;
    /**
     * The creator of this listener: an activity, a task, a query, a callback handler or an earlier
     * DataListener in a read chain. Each branch casts it to the type that branch's creator passes.
     */
    public final Object owner;
    /**
     * Value carried into the branch, depending on kind: a date, a snapshot, a profile, a parsed
     * record, a wrapped listener or the auth instance.
     */
    public final Object payload;

    /**
     * The caller must pass owner and payload of the types the chosen kind casts to. A mismatch
     * only shows up as a ClassCastException when the event arrives.
     */
    public DataListener(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 6. The payload later gets onStarted, onSkipped or onFailed depending on
     * the read, and the user id is kept in owner.
     */
    public DataListener(final TaggedValue runnable, final String userId) {
        this.kind = 6;
        this.owner = userId;
        this.payload = runnable;
    }

    private final void ignoreError(DatabaseError error) {
    }

    private final void skipError(DatabaseError error) {
    }

    @Override
    public final void C(P5.c_2 snapshot) {
        switch (kind) {
            case 0: {
                // Stays null when the snapshot has no value or does not sit under drnk-i. The null
                // then yields the safe default total below.
                IntakeTotal intake = null;
                if (snapshot.a()) {
                    DatabaseReference childReference = snapshot.b;
                    // check if this is an intake-total. else ignore event
                    if (childReference.getParent() != null && TextUtils.equals(childReference.getParent().getKey(),
                                "drnk-i")) {
                        // The child key encodes the day. A key that DateKeys cannot parse gives
                        // null, and the read is then treated like a missing total.
                        BaseDateTime day = DateKeys.fromKey(childReference.getKey());
                        Long total = snapshot.d(Long.class);
                        if (day != null && total != null) {
                            intake = new IntakeTotal(day.getMillis(), total);
                        }
                    }
                }

                // getTotalIntakeNlSafely turns a missing record into a plain long, so the next
                // listener always receives a number.
                long intakeTotal = IntakeTotal.getTotalIntakeNlSafely(intake);

                // The drink reference is found from the date in payload and the cup screen's drink
                // log id. The DataActionListener gets this listener, so it can still reach the
                // CupActivity through owner.
                DrinkRepository.drinkRef(((DateTime) payload),
                                ((CupActivity) owner).drinkLogId)
                        .i(new DataActionListener(this, intakeTotal, 0));
                break;
            }
            case 1: { // on delete data
                // One map collects a null for every drink day and every day total. All removals
                // then go out in a single updateChildren call.
                HashMap<String, Object> childUpdates = new HashMap<>();

                // delete drinks
                final P5.b_2 drinkLogChildren = snapshot.b();
                // The iterator held by the child set is read again on every pass, and the loop
                // ends when it has no further entry. For example, two drink days give two
                // drnk/<key> entries.
                while (true) {
                    Iterator<?> iterator = (Iterator<?>) drinkLogChildren.b;
                    if (!iterator.hasNext()) {
                        break;
                    }
                    c6.q_2 child = (c6.q_2) iterator.next();
                    // The child reference is rebuilt from the parent snapshot's reference and the
                    // child's key. Only its last key segment is used in the path.
                    final DatabaseReference reference = ((P5.c_2) drinkLogChildren.c)
                            .b.child(child.a.a);
                    c6.m_2.b(child.b);

                    // In updateChildren a null value removes the node at that path, so each listed
                    // drink day is deleted.
                    childUpdates.put(
                            "drnk" + "/" + reference.getKey(),
                            null);
                }

                // delete intake totals
                final P5.b_2 intakeChildren =
                        ((P5.c_2) payload).b();
                // The payload is the snapshot of day totals read earlier. It is processed the same
                // way as the drinks but written under drnk-i.
                while (true) {
                    Iterator<?> iterator = (Iterator<?>) intakeChildren.b;
                    if (!iterator.hasNext()) {
                        break;
                    }
                    c6.q_2 child = (c6.q_2) iterator.next();
                    final DatabaseReference reference = ((P5.c_2) intakeChildren.c)
                            .b.child(child.a.a);
                    c6.m_2.b(child.b);

                    childUpdates.put(
                            "drnk-i" + "/" + reference.getKey(),
                            null);
                }

                // The paths are relative to the node returned for the signed-in user. The delete
                // screen is notified right after the update is issued; nothing here waits for the
                // write to finish.
                android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).updateChildren(childUpdates);

                ((DeleteDataActivity) (((DatabaseResultCallback) owner).owner)).onDataDeleted();
                break;
            }
            // Owner is the kind 3 listener and payload the UserProfile it read.
            case 2: {
                // findEntry picks one entry from the snapshot's children. With no entry, the
                // target stays null.
                final P5.c_2 unitTypeSnapshot =
                        (P5.c_2) AmountComparator.findEntry(snapshot.b());
                Long dailyTarget = null;
                if (unitTypeSnapshot != null) {
                    dailyTarget = unitTypeSnapshot.d(Long.class);
                }

                // Without a stored target, the default for the profile's unit type is used, so the
                // next listener always receives a non-null value.
                if (dailyTarget == null) {
                    dailyTarget = Measurement.getDefaultDailyTarget(
                            UserProfile.getUnitTypeSafely((UserProfile) payload));
                }

                // The target is handed on as the value of a DataActionListener of kind 4 attached
                // to the diary query.
                DiaryRepository.reference()
                        .r()
                        .q()
                        .i(new DataActionListener(this, dailyTarget, 4));
                break;
            }
            // A missing profile ends the chain with a start error on the PublicNameActivity. That
            // activity is reached from owner through a ValueCallbackHandler, its target
            // DataListener and that listener's owner.
            case 3: {
                UserProfile user = snapshot.d(UserProfile.class);

                if (user != null) {
                    // Reads the targets under trgt-i and passes the profile on as payload, so kind
                    // 2 can fall back to a unit-based default.
                    android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("trgt-i")
                            .r()
                            .q()
                            .i(new DataListener(2, this, user));
                } else {
                    ((PublicNameActivity) (((DataListener) (((ValueCallbackHandler) owner).target)).owner)).showStartError();
                }
                break;
            }
            // Owner is the PublicNameActivity itself.
            case 4: {
                Boolean teamEnabled = snapshot.d(Boolean.class);

                // A null Boolean counts as false, so a missing node shows the name-unavailable
                // error and enables the inputs again.
                if (teamEnabled != null && teamEnabled) {
                    android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance()
                                    .f)
                            .child("prf")
                            .child("flg")
                            .i(new ValueCallbackHandler(this, 1));
                } else {
                    PublicNameActivity activity = ((PublicNameActivity) owner);
                    activity.nameLayout.setError(activity.getString(R.string.label_team_enable_name_not_available));
                    activity.enableInputs();
                }

                break;
            }
            // Owner must be the F1.t_2 query this listener was attached to, and payload the
            // wrapped P5.n_2 listener. On error, d forwards to the same payload without the detach
            // call.
            case 5:
                // one-shot: detach from the query, then forward the result
                ((F1.t_2) owner).t(this);
                ((P5.n_2) payload).C(snapshot);
                break;
            // A true flag marks the TaggedValue started and reads pub/frnds for the user through a
            // ValueCallbackHandler of type 8. A false or missing flag marks it skipped, and no
            // further read happens.
            case 6: {
                Boolean enabled = snapshot.d(Boolean.class);
                final TaggedValue v = ((TaggedValue) payload);
                if (enabled != null && enabled) {
                    v.onStarted();

                    // The id used in the path is fetched here rather than taken from owner.
                    final String userId = android.support.v4.media.session.a_2.l();
                    DatabaseClient.getRoot()
                            .child("pub")
                            .child("frnds")
                            .child(userId)
                            .i(new ValueCallbackHandler(this, 8));
                } else {
                    v.onSkipped();
                }
                break;
            }
            // Owner is a MultiTypeDispatcher whose target is the DiaryDayFragment showing the day,
            // and payload is the DrinkEntry being inserted. The day total is parsed exactly as in
            // kind 0.
            case 7: {
                IntakeTotal intake = null;
                if (snapshot.a()) {
                    DatabaseReference childReference = snapshot.b;
                    // check if this is an intake-total. else ignore event
                    if (childReference.getParent() != null && TextUtils.equals(childReference.getParent().getKey(),
                                    "drnk-i")) {
                        BaseDateTime day = DateKeys.fromKey(childReference.getKey());
                        Long total = snapshot.d(Long.class);
                        if (day != null && total != null) {
                            intake = new IntakeTotal(day.getMillis(), total);
                        }
                    }
                }

                // A missing total starts from the safe default. The drink's amount is then added,
                // with its factor applied for the tracker's unit type and 0 as fallback. For
                // example, a stored total of 1500 plus a drink worth 250 gives 1750.
                long intakeTotal = IntakeTotal.getTotalIntakeNlSafely(intake);

                // get new total after insert
                intakeTotal += DrinkEntry.getAmountWithFactorOrFallback(((DrinkEntry) payload),
                        AppConfig.getTracker()
                                .getUnitType(), 0);

                // save new total
                final HashMap<String, Object> childUpdates = new HashMap<>();
                // Every key in this map is an absolute path from the root, so one updateChildren
                // call writes the drink and the new day total together.
                final String userId = android.support.v4.media.session.a_2.l();

                // update user-data
                childUpdates.put(
                        new StringBuilder()
                                .append("users/")
                                .append(userId)
                                .append("/drnk/")
                                .append(
                                    DateKeys.toKey(((DiaryDayFragment) ((MultiTypeDispatcher) owner).target).repository
                                            .day))
                                .append("/")
                                .append(((DrinkEntry) payload)
                                        .getId())
                                .toString(),
                        payload);
                // The total uses the same day key as the drink and overwrites the previous total
                // for that day.
                childUpdates.put(
                        "users/" + userId + "/drnk-i/" +
                                DateKeys.toKey(((DiaryDayFragment) ((MultiTypeDispatcher) owner).target).repository
                                        .day),
                        intakeTotal);

                // The public copy is written only when the fragment's day range contains the
                // current time and the team flag is set. Inserting into a past day therefore
                // leaves the public total unchanged.
                if (((DiaryDayFragment) ((MultiTypeDispatcher) owner).target).repository.range.containsNow() && EntryFlags.getUseTeamSafely(
                        AppConfig.getTracker()
                                .getFlags())) {
                    // update public-use-data
                    childUpdates.put(
                            new StringBuilder()
                                    .append("pub/users/")
                                    .append(userId)
                                    .append("/drnk")
                                    .toString(),
                            intakeTotal);
                    // The write time in millis is stored next to the public total.
                    childUpdates.put(
                            "pub/users/" + userId + "/at",
                            System.currentTimeMillis());
                }

                // The whole map is applied at once from the database root.
                DatabaseClient.getRoot()
                        .updateChildren(childUpdates);

                // Only a drink for the current day is added to the tracker's in-memory intake.
                if (((DiaryDayFragment) ((MultiTypeDispatcher) owner).target).repository.range.containsNow()) {
                    AppConfig.getTracker()
                            .addIntake(((DrinkEntry) payload));
                }

                // Starts a service built by TorneZo.createDrinkLog from code 23, the day's millis,
                // the unit type and the entry, using the fragment's context.
                TorneZo.createDrinkLog(23,
                                ((DiaryDayFragment) ((MultiTypeDispatcher) owner).target).repository.day.getMillis(),
                                AppConfig.getTracker()
                                        .getUnitType(),
                                ((DrinkEntry) payload), null)
                        .startService(((DiaryDayFragment) ((MultiTypeDispatcher) owner).target).getContext());
                break;
            }
            // This is the last link of the goal chain started by kind 15. Each listener back along
            // owner carries one earlier read in its payload, so the casts below must match the
            // order in which kinds 15 down to 9 created each other.
            case 8: {
                // This read supplies the nursing data; the pregnancy record arrives as payload
                // from kind 9.
                final Nursing nursing = ConnectionMapper.toNursing(snapshot);
                // walk the listener chain back to the presenter
                final DataListener weatherListener = (DataListener) owner;
                final DataListener lifestyleListener = (DataListener) weatherListener.owner;
                final DataListener weightListener = (DataListener) lifestyleListener.owner;
                final DataListener profileListener = (DataListener) weightListener.owner;
                // reminderListener is kind 13 and carries the reminder settings. targetListener is
                // kind 14 and carries the target that kind 15 read. startListener is kind 15
                // itself, and its payload is the Measurement its creator supplied.
                final DataListener reminderListener = (DataListener) profileListener.owner;
                final DataListener targetListener = (DataListener) reminderListener.owner;
                final DataListener startListener = (DataListener) targetListener.owner;
                final SyncPresenter presenter =
                        (SyncPresenter) ((ValueCallbackHandler) startListener.owner).target;
                // If the fragment is no longer attached, its finishing flag is cleared and the
                // chain stops. Kinds 9 to 15 do the same check before using the fragment.
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                // The day range is derived from the reminder settings and the presenter's day.
                final DayRange range = DayRangeFactory.forDate(
                        (ReminderSchedule) reminderListener.payload, presenter.day);
                final ElteRenActivity calculatorActivity =
                        (ElteRenActivity) presenter.fragment.host;
                final Gender gender = calculatorActivity.gender;
                // fallback day when there is no earlier weight entry
                final Long weightDay = ((WeightRecord) weightListener.payload == null
                        ? new DateTime(-5364666000000L).withTimeAtStartOfDay() : presenter.day).getMillis();
                // When no weight record was found, the fixed fallback day is used; otherwise the
                // presenter's day. The record takes its weight from the calculator screen and the
                // current millis of day as its time.
                final WeightRecord weight = new WeightRecord(weightDay,
                        calculatorActivity.getWeight(),
                        new DateTime().getMillisOfDay());
                // An age of -1 skips the birth date update below.
                final int age = calculatorActivity.age;
                // Gathers every value from the chain into one request. Payload supplies the
                // pregnancy and this read supplies the nursing data.
                final GoalSumQuery request = new GoalSumQuery(presenter.day,
                        (Measurement) startListener.payload,
                        calculatorActivity.unitType,
                        age,
                        weight,
                        (LifestyleRecord) lifestyleListener.payload,
                        (WeatherRecord) weatherListener.payload,
                        (Pregnancy) payload,
                        nursing);

                // In every state but 3, the presenter's weight-and-age amount is fixed as static
                // and the sum is left free. In state 3 the weight-and-age amount and the sum are
                // left free for the calculation.
                if (presenter.state != 3) {
                    final Measurement requestTarget = request.goal;
                    requestTarget.setWeightAndAgeAmount(presenter.weightAndAgeAmount);
                    requestTarget.setWeightAndAgeIsStatic(Boolean.TRUE);
                    requestTarget.setSumAmountIsStatic(Boolean.FALSE);
                } else {
                    request.goal.setWeightAndAgeIsStatic(Boolean.FALSE);
                    request.goal.setSumAmountIsStatic(Boolean.FALSE);
                }
                // The built Measurement is stored against the range, compared with kind 15's
                // Measurement, and later used for the sum amount and the static code.
                final Measurement newTarget = request.build();

                // store goal-target for that day
                WeightReporter.saveTarget(range,
                        newTarget,
                        (Measurement) startListener.payload);

                // persist user-data
                final UserProfile user = (UserProfile) profileListener.payload;
                // NOT_SET clears the stored gender; any other gender stores its value field. A
                // missing profile is not touched here.
                if (user != null) {
                    if (gender == Gender.NOT_SET) {
                        user.setGender(null);
                    } else {
                        user.setGender(gender.value);
                    }
                }
                // Birth day and year are derived from the age only when an age is set.
                if (age != -1) {
                    UserProfile.setDayAndYearOfBirthFromAge(user, age);
                }
                // setValue writes the whole profile object, replacing the stored profile node.
                ProfileStore.profileRef()
                        .setValue(user);

                com.bumptech.glide.d_2.t(range, weight,
                        (WeightRecord) weightListener.payload);
                final Context context = presenter.fragment.getContext();
                // The birth year sent to analytics is the current calendar year minus the age. For
                // example, age 30 gives the year 30 below the current one.
                final int year = Calendar.getInstance().get(Calendar.YEAR);
                FirebaseAnalytics.getInstance(context)
                        .a(AnalyticsEvents.BIRTH_YEAR,
                                com.bumptech.glide.d_2.m(year - age));

                // The sum amount and a static code are passed on only when the new range starts on
                // or after the day of the target that kind 15 read. The code is 3 for a sum that
                // is not static and 1 for a static one.
                if (range.start.getMillis() >= ((Measurement) targetListener.payload)
                        .getDay()) {
                    com.bumptech.glide.d_2.u(Measurement.getSumAmountSafely(newTarget,
                                    UserProfile.getUnitTypeSafely(user)),
                            presenter.fragment.getContext());

                    com.bumptech.glide.d_2.v(presenter.fragment.getContext(),
                            !newTarget.getSumAmountIsStatic() ? 3 : 1);
                }

                // Checked again before touching the activity; if the fragment is detached, only
                // its finishing flag is cleared.
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                final Activity activity = presenter.fragment.getActivity();
                if (activity != null) {
                    // RESULT_OK is returned to whatever started this activity, then the activity
                    // closes.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            }
            // Pregnancy step: reads the nursing node for the presenter's day with kind 8, passing
            // this listener as owner and the pregnancy as payload. The presenter is found at kind
            // 15's handler through the owner chain.
            case 9: {
                final Pregnancy pregnancy = ConnectionMapper.toPregnancy(snapshot);
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).owner).owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                final F1.t_2 query =
                        PathBuilder.userNode(FirebaseAuth.getInstance()
                                        .f, "nrsg");
                PathBuilder.forDay(presenter.day, query)
                        .i(new DataListener(8, this, pregnancy));
                break;
            }
            // Weather step: reads the pregnancy node for the presenter's day with kind 9, passing
            // the weather on as payload.
            case 10: {
                final WeatherRecord weather = ConnectionMapper.toWeather(snapshot);
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                final F1.t_2 query =
                        PathBuilder.userNode(FirebaseAuth.getInstance()
                                        .f,
                                "prgnc");
                PathBuilder.forDay(presenter.day, query)
                        .i(new DataListener(9, this, weather));
                break;
            }
            // Lifestyle step: reads the weather node for the presenter's day with kind 10, passing
            // the lifestyle record on as payload.
            case 11: {
                final LifestyleRecord lifestyle = ConnectionMapper.toLifestyle(snapshot);
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                final F1.t_2 query =
                        PathBuilder.userNode(FirebaseAuth.getInstance()
                                        .f,
                                "wtr");
                PathBuilder.forDay(presenter.day, query)
                        .i(new DataListener(10, this, lifestyle));
                break;
            }
            // Weight step: reads the lifestyle node for the presenter's day with kind 11, passing
            // the weight record on as payload.
            case 12: {
                final WeightRecord weight = ConnectionMapper.toWeight(snapshot);
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                final F1.t_2 query =
                        PathBuilder.userNode(FirebaseAuth.getInstance()
                                        .f,
                                "lfstl");
                PathBuilder.forDay(presenter.day, query)
                        .i(new DataListener(11, this, weight));
                break;
            }
            // Profile step: the profile is parsed only when the snapshot's key is prof; otherwise
            // null goes on as payload. It then reads the weight node with kind 12.
            case 13: {
                UserProfile profile = null;
                final DatabaseReference children = snapshot.b;
                if (!TextUtils.isEmpty(children.getKey())) {
                    if (TextUtils.equals(children.getKey(), "prof")) {
                        profile = snapshot.d(UserProfile.class);
                    }
                }
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) owner).owner).owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                final F1.t_2 query =
                        PathBuilder.userNode(FirebaseAuth.getInstance().f,
                                "wgt");
                PathBuilder.forDay(presenter.day, query)
                        .i(new DataListener(12, this, profile));
                break;
            }
            // Reminder step: reads the profile reference with kind 13, passing the reminder
            // settings on as payload.
            case 14: {
                final ReminderSchedule reminderSettings = ConnectionMapper.toReminderSettings(snapshot);
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) ((DataListener) owner).owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                ProfileStore.profileRef()
                        .i(new DataListener(13, this, reminderSettings));
            }
            break;
            // First link of the goal chain: owner is a ValueCallbackHandler whose target is the
            // SyncPresenter. Parses the stored target and reads prf/rmdr with kind 14.
            case 15: {
                final Measurement target = ConnectionMapper.toMeasurement(snapshot);
                final SyncPresenter presenter = (SyncPresenter) ((ValueCallbackHandler) owner).target;
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false;
                    break;
                }
                android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f)
                        .child("prf")
                        .child("rmdr")
                        .i(new DataListener(14, this, target));
            }
            break;
            // Owner is a FinishTargetTask and payload the FirebaseAuth instance. A usable stored
            // target finishes setup at once; otherwise a new goal is calculated from the host
            // screen's values.
            case 16: {
                final FinishTargetTask task = (FinishTargetTask) owner;
                Measurement baseTarget;
                try {
                    // Picks one entry of the target list. When that entry's key is non-empty, it
                    // is parsed as a day key and sets the target's day.
                    final P5.c_2 dataSnapshot =
                            (P5.c_2) AmountComparator.findEntry(snapshot.b());
                    if (dataSnapshot == null) {
                        baseTarget = null;
                    } else {
                        baseTarget = dataSnapshot.d(Measurement.class);
                    }
                    if (baseTarget != null &&
                                    !TextUtils.isEmpty(dataSnapshot.b.getKey())) {
                        baseTarget.withDay(DateKeys.fromKey(dataSnapshot.b.getKey()));
                    }
                } catch (Exception ex) {
                    // catch migration problem
                    String info =
                            "failed to parse target in quick-goal. corrupt data in v4-migration? user-id: " +
                                    ((FirebaseAuth) payload).f.getUid();
                    // Any parse failure is reported as a RuntimeException naming the user id, and
                    // the target is then treated as missing.
                    com.bumptech.glide.c_2.s(new RuntimeException(info));
                    baseTarget = null;
                }

                // A target counts only if it has a sum amount; one without a sum leads to a new
                // calculation.
                if (baseTarget != null && baseTarget.getSumAmount() != null) {
                    // The target becomes the tracker's intakeLog before the main screen opens.
                    AppConfig.getTracker().intakeLog = baseTarget;
                    // finish
                    if (task.fragment.pendingCallback != null) {
                        // The pending callback is called with its pending request, and then both
                        // are cleared, so this call runs at most once here.
                        task.fragment.pendingCallback.t(task.fragment.pendingRequest);
                    }
                    task.fragment.pendingCallback = null;
                    task.fragment.pendingRequest = null;
                    final Activity activity2 = task.fragment
                                                       .getActivity();
                    if (activity2 != null) {
                        // MainActivity opens with code 12. NEW_TASK together with CLEAR_TASK
                        // removes the existing back stack, so back navigation cannot return to the
                        // setup screens.
                        final Intent intent2 = MainActivity.createIntent(activity2, 12);
                        intent2.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        task.fragment.startActivity(intent2);
                        activity2.finish();
                    }
                } else {
                    // calculate new one
                    final Context context2 = task.fragment.getContext();
                    // The calculation uses the host activity's unit type, activity level, weight
                    // and age, plus the task's request time and source.
                    final FirebaseUser authData = ((FirebaseAuth) payload).f;
                    AppConfig.getTracker()
                            .calculateGoal(context2,
                                    authData,
                                    ((ElteRenActivity) task.fragment.host).unitType,
                                    task.requestTime, task.source,
                                    ((ElteRenActivity) task.fragment.host).activityLevel,
                                    ((ElteRenActivity) task.fragment.host).getWeight(),
                                    ((ElteRenActivity) task.fragment.host).age);
                }
                break;
            }
            // Reached for any kind not matched above. Owner is a QuickGoalTask and payload the
            // FirebaseAuth instance, and the target is parsed as in kind 16.
            default: {
                final QuickGoalTask task = (QuickGoalTask) owner;
                Measurement target;
                try {
                    final P5.c_2 dataSnapshot2 =
                            (P5.c_2) AmountComparator.findEntry(snapshot.b());
                    if (dataSnapshot2 == null) {
                        target = null;
                    } else {
                        target = dataSnapshot2.d(Measurement.class);
                    }
                    if (target != null &&
                                    !TextUtils.isEmpty(dataSnapshot2.b.getKey())) {
                        target.withDay(DateKeys.fromKey(dataSnapshot2.b.getKey()));
                    }
                } catch (Exception ex) {
                    // catch migration problem
                    String info =
                            "failed to parse target in quick-goal. corrupt data in v4-migration? user-id: " +
                                    ((FirebaseAuth) payload).f.getUid();
                    com.bumptech.glide.c_2.s(new RuntimeException(info));
                    target = null;
                }

                // With a usable target, the activity is marked as saved and its pending listener
                // is detached from its pending query before both are cleared.
                if (target != null && target.getSumAmount() != null) {
                    AppConfig.getTracker().intakeLog = target;
                    // finish
                    QuickGoalActivity activity = task.activity;
                    activity.targetSaved = true;
                    activity.pendingQuery.t(activity.pendingListener);
                    activity.pendingQuery = null;
                    activity.pendingListener = null;
                    // MainActivity opens with code 13, on a cleared task, only if the activity is
                    // not stopped. A stopped activity stays open but is still marked as saved.
                    if (!task.activity.stopped) {
                        final Intent intent = MainActivity.createIntent(task.activity, 13);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        task.activity.startActivity(intent);
                        task.activity.finish();
                    }
                } else {
                    // calculate new one
                    final Context context1 = task.activity
                                                   .getApplicationContext();
                    // Without a usable target, the goal is calculated from the activity's unit
                    // type and the task's request time, with source 2 and no activity level,
                    // weight or age.
                    final FirebaseUser authData = ((FirebaseAuth) payload).f;
                    AppConfig.getTracker()
                            .calculateGoal(context1,
                                    authData,
                                    task.activity.unitType,
                                    task.requestTime,
                                    2,
                                    null,
                                    null,
                                    null);
                }
                break;
            }
        }
    }

    @Override
    public final void d(DatabaseError error) {
        switch (kind) {
            // A failed day total read before a drink is deleted is told to the user, and delete
            // and done are enabled again.
            case 0:
                Toast.makeText((CupActivity) owner, R.string.error, Toast.LENGTH_LONG).show();
                ((CupActivity) owner).deleteButton.setEnabled(true);
                ((CupActivity) owner).doneButton.setEnabled(true);
                break;
            case 1: // on delete data
                // Reports the error and tells the delete screen the deletion failed, passing no
                // message.
                com.bumptech.glide.c_2.s(error.toException());
                ((DeleteDataActivity) ((DatabaseResultCallback) owner).owner).onDeleteFailed(null);
                break;
            // Kinds 2 to 4 all end in the PublicNameActivity's start error; each walks its own
            // owner chain to reach that activity.
            case 2:
                ((PublicNameActivity) ((DataListener) ((ValueCallbackHandler) ((DataListener) owner).owner).target).owner).showStartError();
                return;
            case 3:
                ((PublicNameActivity) ((DataListener) ((ValueCallbackHandler) owner).target).owner).showStartError();
                return;
            case 4:
                ((PublicNameActivity) owner).showStartError();
                return;
            // Forwards the error to the wrapped listener; the query is not detached on this path.
            case 5:
                ((P5.n_2) payload).d(error);
                break;
            case 6:
                ((TaggedValue) payload).onFailed();
                break;
            // Only logs and reports the error: neither the drink nor a new total is written.
            case 7:
                Log.e(DiaryDayFragment.TAG, "error requesting total of this day when " +
                                            "inserting after deletion");
                com.bumptech.glide.c_2.o("error requesting total of this day when " +
                                                        "inserting after deletion");
                com.bumptech.glide.c_2.s(error.toException());
                break;
            // Kinds 8 to 15 report the error and clear the presenter's finishing flag, reached
            // through the same owner chain as in C, so the goal chain stops at the failed read.
            case 8:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).owner).owner).owner).target).fragment.finishing =
                        false;
                break;
            case 9:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).owner).owner).target).fragment.finishing =
                        false;
                break;
            case 10:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).owner).target).fragment.finishing =
                        false;
                break;
            case 11:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).owner).target).fragment.finishing =
                        false;
                break;
            case 12:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) ((DataListener) owner).owner).owner).owner).target).fragment.finishing =
                        false;
                break;
            case 13:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) ((DataListener) owner).owner).owner).target).fragment.finishing =
                        false;
                break;
            case 14:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) ((DataListener) owner).owner).target).fragment.finishing = false;
                break;
            // Kind 16 reaches the fragment directly through its FinishTargetTask owner.
            case 16:
                com.bumptech.glide.c_2.s(error.toException());
                ((FinishTargetTask) owner).fragment.finishing = false;
                break;
            case 15:
                com.bumptech.glide.c_2.s(error.toException());
                ((SyncPresenter) ((ValueCallbackHandler) owner).target).fragment.finishing = false;
                break;
            // Quick-goal failure: reports the error, shows a toast, restores the activity's views
            // and clears its loading flag.
            default: {
                com.bumptech.glide.c_2.s(error.toException());
                final QuickGoalTask task = (QuickGoalTask) owner;
                Toast.makeText(task.activity, R.string.error, Toast.LENGTH_LONG).show();
                final QuickGoalActivity activity = task.activity;
                QuickGoalActivity.restoreViews(activity);
                activity.loading = false;
                break;
            }
        }
    }
}
