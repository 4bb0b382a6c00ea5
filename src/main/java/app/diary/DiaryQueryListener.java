/*
 * Receives value snapshots for the pager fragment's chain of queries, maps each one into a field
 * of DiaryPagerFragment and, on the first result of a kind, starts the next query. The order shown
 * is weight, then LifestyleRecord, weather, Pregnancy and Nursing, which ends by refreshing the
 * current page. Drink logs lead to observeTargetInterval, the date key to observeTarget, and the
 * first Measurement to refreshData. Each chained kind cancels the shared timeoutTimer and sets its
 * own loaded flag, so repeat snapshots only replace the stored value or notify the current page.
 */
package app.diary;

import android.text.TextUtils;
import android.util.Log;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Timer;

import app.runtime.AppConfig;
import app.mapper.ConnectionMapper;
import app.units.UnitType;
import app.util.AmountComparator;

/**
 * Value listener for the chained queries of DiaryPagerFragment. Kind selects the handler: 0
 * LifestyleRecord, 1 weather, 2 Pregnancy, 3 Nursing, 4 drink logs, 5 date key, 6 Measurement, any
 * other value WeightRecord.
 */
public final class DiaryQueryListener implements P5.n_2 {
    /**
     * Fixed at construction; C and d branch on it for every callback.
     */
    public final int kind;
    public final DiaryPagerFragment fragment;

    public DiaryQueryListener(DiaryPagerFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    private final void loadDrinkType(DatabaseError error) {
    }

    private final void loadUnits(DatabaseError error) {
    }

    private final void loadDrinkLogs(DatabaseError error) {
    }

    private final void loadTotals(DatabaseError error) {
    }

    private final void loadDiaryDay(DatabaseError error) {
    }

    private final void loadUserSettings(DatabaseError error) {
    }

    private final void loadGoals(DatabaseError error) {
    }

    /**
     * Runs for the first value and for every later change; the per-kind loaded flags tell the two
     * apart.
     */
    @Override
    public final void C(P5.c_2 snapshot) {
        switch (kind) {
            case 0: {
                LifestyleRecord diaryDay = ConnectionMapper.toLifestyle(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.lifestyle = diaryDay;
                if (!diaryFragment.lifestyleLoaded) {
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    diaryFragment.lifestyleLoaded = true;
                    diaryFragment.observeWeather();
                    return;
                }
                diaryFragment.getCurrentPageFragment();
                return;
            }
            case 1: {
                WeatherRecord weatherRecord = ConnectionMapper.toWeather(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.weather = weatherRecord;
                if (!diaryFragment.weatherLoaded) {
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    diaryFragment.weatherLoaded = true;
                    diaryFragment.observePregnancy();
                    return;
                }
                // After loading, a weather change also reaches the current page as onWeatherChanged. The
                // page may be null.
                DiaryListener diaryListener = diaryFragment.getCurrentPageFragment();
                if (diaryListener != null) {
                    diaryListener.onWeatherChanged();
                }
                return;
            }
            case 2: {
                Pregnancy activityEntry = ConnectionMapper.toPregnancy(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.pregnancy = activityEntry;
                if (!diaryFragment.pregnancyLoaded) {
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    diaryFragment.pregnancyLoaded = true;
                    diaryFragment.observeNursing();
                    return;
                }
                diaryFragment.getCurrentPageFragment();
                return;
            }
            case 3: {
                Nursing dailyGoal = ConnectionMapper.toNursing(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.nursing = dailyGoal;
                if (!diaryFragment.nursingLoaded) {
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    diaryFragment.nursingLoaded = true;
                    diaryFragment.refreshCurrentPage();
                    return;
                }
                diaryFragment.getCurrentPageFragment();
                return;
            }
            case 4: {
                // A fresh map is built for each snapshot, so an entry deleted remotely disappears
                // when this map replaces drinkLogMap.
                HashMap hashMap = new HashMap<>();
                long childCount = snapshot.a.a.u();
                long total = 0L;
                // When the count read here is 0 or less, the map stays empty and total stays 0.
                if (childCount > 0L) {
                    UnitType unitType = AppConfig.getTracker().getUnitType();
                    P5.b_2 children = snapshot.b();
                    while (children.b.hasNext()) {
                        c6.q_2 child = children.b.next();
                        DatabaseReference childReference = children.c.b.child(child.a.a);
                        DrinkEntry drinkEntry = CustomClassMapper.convertToCustomClass(c6.m_2.b(child.b).a.getValue(), DrinkEntry.class);
                        String key = childReference.getKey();
                        // A child is kept only when it maps to a DrinkEntry with a non-null amount
                        // and its key is non-empty. Other children are skipped and add nothing to
                        // the total.
                        if (drinkEntry != null && drinkEntry.getAmount() != null && !TextUtils.isEmpty(key)) {
                            hashMap.put(key, drinkEntry.withId(key));
                            // total sums what getAmountWithFactorOrFallback returns for each kept
                            // entry in the tracker's unit, with 0 as the fallback. For example,
                            // returns of 250 and 500 give 750.
                            total = DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, unitType, 0) + total;
                            DrinkEntry.getAmountOrFallback(drinkEntry, unitType, 0);
                        }
                    }
                }
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.drinkLogMap = hashMap;
                diaryFragment.drinkLogsTotal = total;
                // Drink logs have no loaded flag and no timer cancel, so every snapshot replaces
                // the map and total and calls observeTargetInterval again.
                DiaryPagerFragment.observeTargetInterval(diaryFragment);
                return;
            }
            case 5: {
                // Only the entry findEntry picks from the children supplies the key. With no
                // entry, dateKey becomes null, and observeTarget runs either way.
                P5.c_2 firstChild = (P5.c_2) AmountComparator.findEntry(snapshot.b());
                String key = firstChild != null ? firstChild.b.getKey() : null;
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.dateKey = key;
                DiaryPagerFragment.observeTarget(diaryFragment);
                return;
            }
            case 6: {
                Measurement measurement = ConnectionMapper.toMeasurement(snapshot);
                // A null Measurement changes nothing: no field, flag or notification. This kind
                // cancels no timer.
                if (measurement != null) {
                    DiaryPagerFragment diaryFragment = this.fragment;
                    diaryFragment.dailyTarget = measurement;
                    if (!diaryFragment.targetLoaded) {
                        diaryFragment.targetLoaded = true;
                        diaryFragment.refreshData();
                    } else {
                        DiaryListener diaryListener = diaryFragment.getCurrentPageFragment();
                        if (diaryListener != null) {
                            diaryListener.onTargetChanged();
                        }
                    }
                }
                return;
            }
            default: {
                // In the order shown, weight is where the chain begins, and its first snapshot
                // goes on to observeLifestyle.
                WeightRecord intakeRecord = ConnectionMapper.toWeight(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.actualWeight = intakeRecord;
                if (!diaryFragment.weightLoaded) {
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    diaryFragment.weightLoaded = true;
                    diaryFragment.observeLifestyle();
                    return;
                }
                diaryFragment.getCurrentPageFragment();
                return;
            }
        }
    }

    @Override
    public final void d(DatabaseError error) {
        // Only a drink-log failure is logged, with the error's exception. Other kinds ignore
        // errors, so their loaded flag stays false and this path cancels no timer.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                Log.e(DiaryPagerFragment.logTag, "query drink logs failed in diary day pie", error.toException());
                break;
            default:
                return;
        }
    }
}
