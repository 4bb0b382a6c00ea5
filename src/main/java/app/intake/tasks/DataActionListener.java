/*
 * Runs chained steps of database reads, with kind choosing the step; most steps reach earlier
 * steps by casting parent. Kind 2, started by CupTotalListener, reads the old day's total and
 * queues kind 1 on the drink entry; kind 1 rewrites or moves that entry and sets its day totals.
 * Kind 0 deletes an entry for a DataListener parent. The default kind finds today's total and
 * queues kind 3, which fills a public profile and saves it. Every cast assumes the pairing its
 * creator used, so kinds only work in these chains.
 */
package app.intake.tasks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import callbacks.ToStringHelper;
import com.zalrano.hydrocoach.R;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeTotal;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.dates.DateKeys;
import app.database.DatabaseClient;
import app.tornezo.TorneZo;
import app.drinks.DrinkRepository;
import app.repository.DiaryRepository;
import app.runtime.AppConfig;
import app.wrapper.TaggedValue;
import app.util.SnapshotUtils;
import app.units.UnitType;
import app.units.GoalUnitConverter;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import P5.c_2;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import P5.n_2;

public final class DataActionListener implements n_2 {
    // Selects the step this listener performs in its chain of database reads.
    public final int kind;
    /**
     * Cast per kind: a DataListener for kind 0 and the default kind, CupTotalListener for kind 2,
     * and a DataActionListener for kind 1 (the kind 2 step) and kind 3 (the default-kind step).
     */
    public final n_2 parent;
    /**
     * Value the creating step passed in: for kind 1 the old day's total read by kind 2, and for
     * kind 3 the total the default kind found for today.
     */
    public final long intake;

    public DataActionListener(n_2 parent, long intake, int kind) {
        this.kind = kind;
        this.parent = parent;
        this.intake = intake;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        switch (kind) {
            // oldEntry is built only when a() holds and the key passes checkedKey. A failed
            // d(DrinkEntry.class) is passed to r and leaves oldEntry null, so nothing is written.
            case 0: {
                DrinkEntry oldEntry = null;
                if (dataSnapshot.a()) {
                    DatabaseReference ref = dataSnapshot.b;
                    String key = SnapshotUtils.checkedKey(ref.getKey());
                    if (key != null) {
                        try {
                            oldEntry = dataSnapshot.d(DrinkEntry.class);
                        } catch (Exception e) {
                            com.bumptech.glide.c_2.r(e);
                        }
                        if (oldEntry != null) {
                            oldEntry = oldEntry.withId(key);
                        }
                    }
                }
                if (oldEntry != null && !TextUtils.isEmpty(oldEntry.getId())) {
                    // The new day total is intake minus the entry's amount from
                    // getAmountWithFactorOrFallback with fallback 0. For example, intake 2000 and
                    // an entry worth 250 leave 1750.
                    long amt = intake - DrinkEntry.getAmountWithFactorOrFallback(
                        oldEntry, ((CupActivity) ((DataListener) parent).owner).unitType, 0);
                    DatabaseReference root = android.support.v4.media.session.a_2.h();
                    // len is the root string's length plus one, so substring(len) on each child
                    // reference's string drops the root and one separator and leaves the
                    // root-relative path that the updateChildren keys use.
                    int len = root.toString().length() + 1;
                    Map<String, Object> updates = new HashMap<>();
                    // A copy of the entry goes under the user's con-drnk-del-pen node for that
                    // day's key, in the same update that clears the entry.
                    updates.put(
                        android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).
                            child("con-drnk-del-pen").child(DateKeys.toKey((DateTime) ((DataListener) parent).payload)).child(oldEntry.getId()).toString().
                            substring(len), oldEntry);
                    updates.put(
                        DrinkRepository.drinkRef((DateTime) ((DataListener) parent).payload, oldEntry.getId()).
                            toString().substring(len), null);
                    updates.put(DiaryRepository.dayTotalRef((DateTime) ((DataListener) parent).payload).toString().substring(len),
                        amt);
                    // The copy, the removal and the new total go in one updateChildren call, so
                    // they are applied together.
                    root.updateChildren(updates);
                    // drop the cached copy of the entry.
                    AppConfig.getTracker().removeIntake(oldEntry.getId());
                    TorneZo.deleteDrinkLog(23,
                        ((DateTime) ((DataListener) parent).payload).getMillis(),
                        ((CupActivity) ((DataListener) parent).owner).unitType,
                        oldEntry, false).startService(((CupActivity)
                        ((DataListener) parent).owner).getApplicationContext());

                    // The result carries the cup size id and the recreate flag back to the caller
                    // before the activity finishes with its transition.
                    Intent result = new Intent();
                    result.putExtra("com.zalrano.hydrocoach.result.cupsizeid", ((CupActivity) ((DataListener) parent).owner).cupSizeId);
                    result.putExtra("com.zalrano.hydrocoach.result.recreate", ((CupActivity) ((DataListener) parent).owner).recreate);
                    ((CupActivity) ((DataListener) parent).owner).setResult(Activity.RESULT_OK, result);
                    ((CupActivity) ((DataListener) parent).owner).supportFinishAfterTransition();
                }
                break;
            }
            // parent is the kind 2 step, and its parent is the CupTotalListener that holds the
            // activity and both dates.
            case 1: {
                DrinkEntry intakeInTeam = null;
                DatabaseReference ref = dataSnapshot.b;
                if (dataSnapshot.a()) {
                    String key = SnapshotUtils.checkedKey(ref.getKey());
                    if (key != null) {
                        try {
                            intakeInTeam = dataSnapshot.d(DrinkEntry.class);
                        } catch (Exception e) {
                            com.bumptech.glide.c_2.r(e);
                        }
                        if (intakeInTeam != null) {
                            intakeInTeam = intakeInTeam.withId(key);
                        }
                    }
                }
                if (intakeInTeam != null && !TextUtils.isEmpty(intakeInTeam.getId())) {
                    DataActionListener that = (DataActionListener) parent;
                    // oldAmt is taken before the activity's values overwrite the entry below, so
                    // amt = intake - oldAmt is the old day's total without this entry.
                    long oldAmt = DrinkEntry.getAmountWithFactorOrFallback(
                        intakeInTeam, ((CupTotalListener) that.parent).activity.unitType, 0);
                    long amt = intake - oldAmt;
                    CupTotalListener cupListener = (CupTotalListener) that.parent;
                    intakeInTeam.setTitle(cupListener.activity.nameView.getText().toString());
                    intakeInTeam.setAmount(cupListener.activity.amount);
                    intakeInTeam.setColor(cupListener.activity.color);
                    intakeInTeam.setCupThemeId(cupListener.activity.cupTheme.id);
                    intakeInTeam.setCupTypeId(cupListener.activity.cupType.id);
                    // The US maximum is maxAmount divided by 2.9573529E07, rounded and passed
                    // through fromOunces; the metric maximum stores maxAmount unchanged.
                    intakeInTeam.setMaxAmountUs(
                        GoalUnitConverter.fromOunces(Math.round(cupListener.activity.maxAmount / 2.9573529E07)));
                    intakeInTeam.setMaxAmountMetro(cupListener.activity.maxAmount);
                    intakeInTeam.setHydrationFactor(cupListener.activity.hydrationFactor);
                    intakeInTeam.setIntakeDateTime(cupListener.activity.intakeTime);
                    // targetIntake starts from the total CupTotalListener read, and amt from the
                    // old day's total. Example: old day total 2000, old amount 500, new amount
                    // 300. If unmoved, amt becomes 2000 - 500 + 300 = 1800. If moved, the old day
                    // gets 1500 and the new day gets its read total plus 300.
                    long targetIntake = that.intake;
                    if (cupListener.moved) {
                        targetIntake += DrinkEntry.getAmountWithFactorOrFallback(
                            intakeInTeam, cupListener.activity.unitType, 0);
                    } else {
                        amt += DrinkEntry.getAmountWithFactorOrFallback(
                            intakeInTeam, cupListener.activity.unitType, 0);
                    }

                    Map<String, Object> updates = new HashMap<>();
                    DatabaseReference root = android.support.v4.media.session.a_2.h();
                    int len = root.toString().length() + 1;

                    // The copy from copyWithoutPartnerAndId is only written when the entry is
                    // moved, and it takes the key that push() makes on newDate's day reference.
                    DrinkEntry newIntakeInTeam = intakeInTeam.copyWithoutPartnerAndId();
                    if (cupListener.moved) {
                        // A move keeps a copy under con-drnk-del-pen for the old date, clears the
                        // old reference, writes the copy under the new key and sets both day
                        // totals. An edit in place overwrites the entry and changes only the old
                        // date's total.
                        updates.put(
                            android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).
                                child("con-drnk-del-pen").child(DateKeys.toKey(cupListener.date)).child(intakeInTeam.getId()).toString().
                                substring(len), intakeInTeam);
                        updates.put(
                            ref.toString().substring(len), null);
                        DatabaseReference newRef = DrinkRepository.getDayReference(
                            FirebaseAuth.getInstance().f, cupListener.newDate).push();
                        newIntakeInTeam.setId(newRef.getKey());
                        updates.put(
                            newRef.toString().substring(len), newIntakeInTeam);
                        updates.put(DiaryRepository.dayTotalRef(cupListener.newDate).toString().substring(len),
                            targetIntake);
                        updates.put(DiaryRepository.dayTotalRef(cupListener.date).toString().substring(len),
                            amt);
                    } else {
                        updates.put(
                            ref.toString().substring(len), intakeInTeam);
                        updates.put(DiaryRepository.dayTotalRef(cupListener.date).toString().substring(len),
                            amt);
                    }
                    root.updateChildren(updates);
                    // The tracker is only touched for today. A moved entry leaves it when its old
                    // date is today and joins it when its new date is today. An edit in place is
                    // re-added when its date is today.
                    if (cupListener.moved) {
                        if (cupListener.date.equals(new DateTime().withTimeAtStartOfDay())) {
                            // drop the cached copy of the entry.
                            AppConfig.getTracker().removeIntake(intakeInTeam.getId());
                        }
                        if (cupListener.newDate.equals(new DateTime().withTimeAtStartOfDay())) {
                            // cache the entry for its new day.
                            AppConfig.getTracker().addIntake(newIntakeInTeam);
                        }
                    } else {
                        if (cupListener.date.equals(new DateTime().withTimeAtStartOfDay())) {
                            // update the cached copy of the entry.
                            AppConfig.getTracker().addIntake(intakeInTeam);
                        }
                    }
                    if (cupListener.moved) {
                        TorneZo.deleteDrinkLog(17,
                            cupListener.date.getMillis(), cupListener.activity.unitType, intakeInTeam, false).
                            startService(cupListener.activity.getApplicationContext());
                        TorneZo.createDrinkLog(17,
                            cupListener.newDate.getMillis(), cupListener.activity.unitType, newIntakeInTeam, null).
                            startService(cupListener.activity.getApplicationContext());
                    } else {
                        // An edit in place starts one update intent built from TaggedValue(18)'s
                        // value, carrying the day millis and the entry's extras. A move instead
                        // starts a delete for the old day and a create for the new one.
                        long day = cupListener.date.getMillis();
                        UnitType unitType = cupListener.activity.unitType;
                        TaggedValue builder = new TaggedValue(18);
                        Intent update = (Intent) builder.value;
                        update.setAction("hydrocoach.action.UPDATE_DRINK_LOG");
                        update.putExtra("tornezo.caller", androidx.fragment.app.s.n(17));
                        update.putExtra("tornezo.dodboperation", false);
                        update.putExtra("tornezo.drinklog.diarydayday", day);
                        TorneZo.putDrinkExtras(update, intakeInTeam, unitType);
                        new TorneZo(update).startService(cupListener.activity);
                    }
                    Intent result = new Intent();
                    result.putExtra("com.zalrano.hydrocoach.result.drinklogid", cupListener.activity.drinkLogId);
                    result.putExtra("com.zalrano.hydrocoach.result.recreate", cupListener.activity.recreate);
                    cupListener.activity.setResult(Activity.RESULT_OK, result);
                    // A moved entry closes with finish rather than supportFinishAfterTransition.
                    if (cupListener.moved) {
                        cupListener.activity.finish();
                    } else {
                        cupListener.activity.supportFinishAfterTransition();
                    }
                }
                break;
            }
            // Reads the old date's total the same way CupTotalListener does, then queues kind 1 on
            // the entry under date and drinkLogId, passing that total as intake. This step's own
            // intake reaches kind 1 as that.intake.
            case 2: {
                IntakeTotal it = null;
                if (dataSnapshot.a()) {
                    DatabaseReference ref = dataSnapshot.b;
                    if (ref.getParent() != null && TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
                        BaseDateTime date = DateKeys.fromKey(ref.getKey());
                        Long nl = dataSnapshot.d(Long.class);
                        if (date != null && nl != null) {
                            it = new IntakeTotal(date.getMillis(), nl);
                        }
                    }
                }

                long totalIntakeNl = IntakeTotal.getTotalIntakeNlSafely(it);

                CupTotalListener cupListener = (CupTotalListener) parent;
                DrinkRepository.drinkRef(cupListener.date, cupListener.activity.drinkLogId).i(
                    new DataActionListener(this, totalIntakeNl, 1));
                break;
            }
            // parent is the default-kind step that found today's total, and its parent is a
            // DataListener whose payload is the UserProfile. Its owner holds the EntryFlags, and
            // through a ValueCallbackHandler that owner leads to the DataListener holding the
            // chosen name and the PublicNameActivity.
            case 3: {
                final PublicUser newProfile;
                PublicUser profile = dataSnapshot.d(PublicUser.class);
                // When d(PublicUser.class) gives null, a new PublicUser is filled instead.
                if (profile == null) {
                    newProfile = new PublicUser();
                } else {
                    newProfile = profile;
                }
                DataActionListener daDaily = (DataActionListener) parent;
                newProfile.setName((String) ((DataListener) ((ValueCallbackHandler) ((DataListener)
                    ((DataListener) daDaily.parent).owner).owner).target).payload);
                newProfile.setIntake(intake);
                newProfile.setTarget(daDaily.intake);
                newProfile.setLastUpdated(System.currentTimeMillis());
                newProfile.setDidQuit(false);
                newProfile.setImageLink(android.support.v4.media.session.a_2.q() == null ? null
                    : android.support.v4.media.session.a_2.q().toString());
                newProfile.setTotalGoalsReachedForAchievement(EntryFlags.getTotalGoalsReachedForAchievementSafely(
                    (EntryFlags) ((DataListener) ((DataListener) daDaily.parent).owner).payload));
                ((UserProfile) ((DataListener) daDaily.parent).payload).setName((String)
                    ((DataListener) ((ValueCallbackHandler) ((DataListener)
                        ((DataListener) daDaily.parent).owner).owner).target).payload);
                ((EntryFlags) ((DataListener) ((DataListener) daDaily.parent).owner).payload).setUseTeam(true);
                // A profile with a non-empty short link suffix is saved at once. Otherwise a
                // ToStringHelper of kind 5, holding this step and the profile, is added as
                // completion listener on what a_2.e returns, bound to the activity.
                if (!TextUtils.isEmpty(newProfile.getShortLinkSuffix())) {
                    PublicNameActivity.saveProfile((PublicNameActivity)
                        ((DataListener) ((ValueCallbackHandler) ((DataListener)
                            ((DataListener) daDaily.parent).owner).owner).target).owner, newProfile,
                        (EntryFlags) ((DataListener) ((DataListener) daDaily.parent).owner).payload,
                        (UserProfile) ((DataListener) daDaily.parent).payload);
                } else {
                    DataListener que = (DataListener) ((ValueCallbackHandler) ((DataListener)
                        ((DataListener) daDaily.parent).owner).owner).target;
                    android.support.v4.media.session.a_2.e((PublicNameActivity) que.owner).addOnCompleteListener((PublicNameActivity) que.owner, new ToStringHelper(this, newProfile, 5, false));
                }
                break;
            }
            // The first child of b() is taken as the latest total. A null value or an empty key
            // gives 0, and so does any key other than today's: 1500 stored under yesterday's key
            // becomes 0. The result becomes kind 3's intake for pub/users/<uid>.
            default: {
                c_2 latest = (c_2) SnapshotUtils.firstOrNull(dataSnapshot.b());
                Long todayIntake;
                if (latest == null) {
                    todayIntake = null;
                } else {
                    todayIntake = latest.d(Long.class);
                }
                if (todayIntake != null && !TextUtils.isEmpty(latest.b.getKey())) {
                    String key = latest.b.getKey();
                    long currentTimeMillis = System.currentTimeMillis();
                    // only a total stored under today's key counts
                    if (!TextUtils.equals(key, DateKeys.toKey(new DateTime(currentTimeMillis)))) {
                        todayIntake = 0L;
                    }
                } else {
                    todayIntake = 0L;
                }
                long longValue = todayIntake;
                String uid = android.support.v4.media.session.a_2.l();
                DatabaseClient.getRoot().child("pub").child("users").child(uid).i(new DataActionListener(this, longValue, 3));
                break;
            }
        }
    }

    @Override
    public final void d(DatabaseError databaseError) {
        // Errors in kinds 0 and 1 leave the screen as it is; a failed day total read (kind 2) is
        // told to the user. The profile steps report them on the PublicNameActivity instead.
        switch (kind) {
            case 0:
            case 1:
                //ignore.
                break;
            case 2:
                Toast.makeText(((CupTotalListener) parent).activity, R.string.error, Toast.LENGTH_LONG).show();
                break;
            // Kind 3 reaches the PublicNameActivity one level further up than the default kind,
            // because its parent is the default-kind step.
            case 3:
                ((PublicNameActivity) ((DataListener) ((ValueCallbackHandler) ((DataListener)
                    ((DataListener) ((DataActionListener) parent).parent).owner).owner).target).owner).showStartError();
                break;
            default:
                ((PublicNameActivity) ((DataListener) ((ValueCallbackHandler) ((DataListener)
                    ((DataListener) parent).owner).owner).target).owner).showStartError();
                break;
        }
    }
}
