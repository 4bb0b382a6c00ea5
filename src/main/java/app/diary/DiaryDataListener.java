/*
 * Copies database events for one diary day into a DiaryPagerFragment, with the mode chosen at
 * construction. In mode 0 the i and p events map the snapshot to a WeatherRecord and store it on
 * the diary. The first p event then cancels the diary's timeout timer and moves the load chain on
 * to the pregnancy, while later ones only tell the current page. Any other mode takes the
 * snapshot's key as the diary's dateKey and re-runs DiaryPagerFragment.observeTarget on i, p and r
 * events. o and d events do nothing in either mode.
 */
package app.diary;

import P5.a_2;
import P5.c_2;
import com.google.firebase.database.DatabaseError;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

import java.util.Timer;

import app.mapper.ConnectionMapper;

/**
 * Mode 0 keeps the day's weather up to date, any other mode follows the key of the snapshot.
 */
public final class DiaryDataListener implements a_2 {

    /**
     * Fixed at construction. 0 selects the weather branch, and every other value selects the
     * date-key branch.
     */
    public final int mode;
    public final DiaryPagerFragment diary;

    public DiaryDataListener(DiaryPagerFragment diary, int mode)
    {

        this.mode = mode;
        this.diary = diary;

    }

    /**
     * In mode 0 the weather is stored and the current page, if there is one, is told through
     * onWeatherChanged without touching the load flags. In other modes the target is observed
     * again under the new key.
     */
    @Override
    public void i(c_2 snapshot)
    {

        switch(mode) {
            case 0: {
                final WeatherRecord weather = ConnectionMapper.toWeather(snapshot);
                diary.weather = weather;
                final DiaryListener listener = diary.getCurrentPageFragment();
                if(listener != null) {
                    listener.onWeatherChanged();
                }
                return;
            }
            default: {
                // The key is stored before observeTarget runs, so that the observation uses this
                // snapshot's key.
                final String key = snapshot.b.getKey();
                diary.dateKey = key;
                DiaryPagerFragment.observeTarget(diary);
                return;
            }
        }

    }

    /**
     * Same as i, except in mode 0. The first call while weatherLoaded is false cancels
     * timeoutTimer and starts observing the pregnancy once. Every later call only tells the current
     * page.
     */
    @Override
    public void p(c_2 snapshot)
    {

        switch(mode) {
            case 0: {
                final WeatherRecord weather = ConnectionMapper.toWeather(snapshot);
                diary.weather = weather;
                // weatherLoaded makes the timer cancel and observePregnancy run only once per
                // diary. Without it, each later weather change would restart the pregnancy
                // observation.
                if(!diary.weatherLoaded) {
                    final Timer timer = diary.timeoutTimer;
                    if(timer != null) {
                        timer.cancel();
                    }
                    diary.weatherLoaded = true;
                    diary.observePregnancy();
                } else {
                    final DiaryListener listener = diary.getCurrentPageFragment();
                    if(listener != null) {
                        listener.onWeatherChanged();
                    }
                }
                return;
            }
            default: {
                final String key = snapshot.b.getKey();
                diary.dateKey = key;
                DiaryPagerFragment.observeTarget(diary);
                return;
            }
        }

    }

    /**
     * o and d events leave the stored weather and dateKey as they are.
     */
    @Override
    public void o(c_2 snapshot)
    {

    }

    @Override
    public void d(DatabaseError error)
    {

    }

    /**
     * Mode 0 ignores this event. Other modes treat it like i and p and re-observe the target under
     * the snapshot's key.
     */
    @Override
    public void r(c_2 snapshot, String previousChildName)
    {

        switch(mode) {
            case 0:
                break;
            default: {
                final String key = snapshot.b.getKey();
                diary.dateKey = key;
                DiaryPagerFragment.observeTarget(diary);
                break;
            }
        }

    }

}
