/*
 * Relays child events from the database into the shared state of DiaryPagerFragment. Each event
 * that carries data is mapped by ConnectionMapper and written to the fragment's lifestyle or
 * nursing field. The p callback also advances the fragment's load chain. On the first snapshot of
 * a kind it cancels the shared timeoutTimer and sets that kind's loaded flag, so the next load
 * step starts once per kind and never again.
 */
package app.diary;

import java.util.Timer;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.google.firebase.database.DatabaseError;
import app.mapper.ConnectionMapper;

/**
 * Child-event listener for DiaryPagerFragment. Kind 0 maps snapshots to a LifestyleRecord and any other
 * kind to a Nursing. Callbacks d, o and r do nothing for any kind.
 */
public final class DiaryDatabaseListener implements P5.a_2 {
    /**
     * Fixed at construction, so one instance maps every snapshot to a single record type.
     */
    public final int kind;
    public final DiaryPagerFragment fragment;

    public DiaryDatabaseListener(DiaryPagerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    private final void onDrinkLogLoaded(DatabaseError error) {
    }

    private final void onDrinkLogRemoved(DatabaseError error) {
    }

    private final void onItemAdded(P5.c_2 snapshot, String str) {
    }

    private final void onItemChanged(P5.c_2 snapshot, String str) {
    }

    private final void onItemLoaded(P5.c_2 snapshot) {
    }

    private final void onItemDeleted(P5.c_2 snapshot) {
    }

    @Override
    public final void d(DatabaseError error) {
        switch (kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the stored value on each event. Unlike p, it leaves the loaded flags and
     * timeoutTimer untouched, so it never starts a further load step.
     */
    @Override
    public final void i(P5.c_2 snapshot) {
        switch (kind) {
            case 0: {
                LifestyleRecord diaryDay = ConnectionMapper.toLifestyle(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.lifestyle = diaryDay;
                diaryFragment.getCurrentPageFragment();
                return;
            }
            default: {
                Nursing dailyGoal = ConnectionMapper.toNursing(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.nursing = dailyGoal;
                diaryFragment.getCurrentPageFragment();
                return;
            }
        }
    }

    @Override
    public final void o(P5.c_2 snapshot) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * The first snapshot of each kind cancels the timeout, sets the loaded flag and starts the
     * next step: observeWeather after the LifestyleRecord, refreshCurrentPage after the goal. Later
     * snapshots only replace the value.
     */
    @Override
    public final void p(P5.c_2 snapshot) {
        switch (kind) {
            case 0: {
                LifestyleRecord diaryDay = ConnectionMapper.toLifestyle(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.lifestyle = diaryDay;
                if (!diaryFragment.lifestyleLoaded) {
                    // timeoutTimer is one field shared by every load step. It is cancelled here
                    // when non-null, and a null timer is skipped.
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The flag is set before observeWeather runs, so this branch is taken at most
                    // once per fragment state.
                    diaryFragment.lifestyleLoaded = true;
                    diaryFragment.observeWeather();
                } else {
                    diaryFragment.getCurrentPageFragment();
                }
                return;
            }
            default: {
                Nursing dailyGoal = ConnectionMapper.toNursing(snapshot);
                DiaryPagerFragment diaryFragment = this.fragment;
                diaryFragment.nursing = dailyGoal;
                if (!diaryFragment.nursingLoaded) {
                    Timer timer = diaryFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    diaryFragment.nursingLoaded = true;
                    // Unlike the other kinds, the first Nursing snapshot ends in
                    // refreshCurrentPage instead of starting another observe step.
                    diaryFragment.refreshCurrentPage();
                    return;
                }
                diaryFragment.getCurrentPageFragment();
                return;
            }
        }
    }

    @Override
    public final void r(P5.c_2 snapshot, String str) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
