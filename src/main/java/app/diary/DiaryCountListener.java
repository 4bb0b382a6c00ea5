package app.diary;

import P5.a_2;
import P5.c_2;
import com.google.firebase.database.DatabaseError;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import java.util.Timer;

import app.mapper.ConnectionMapper;

/**
 * Mode 0 keeps the day's pregnancy up to date, any other mode the weight.
 */
public final class DiaryCountListener implements a_2 {

    public final int mode;
    public final DiaryPagerFragment diary;

    public DiaryCountListener(DiaryPagerFragment diary, int mode)
    {
        this.mode = mode;
        this.diary = diary;
    }

    /**
     * Mode 0 stores the mapped pregnancy on the diary. Other modes store the weight.
     */
    @Override
    public void i(c_2 snapshot)
    {

        switch(mode) {
            case 0: {
                final Pregnancy pregnancy = ConnectionMapper.toPregnancy(snapshot);
                diary.pregnancy = pregnancy;
                diary.getCurrentPageFragment();
                return;
            }
            default: {
                final WeightRecord intake = ConnectionMapper.toWeight(snapshot);
                diary.actualWeight = intake;
                diary.getCurrentPageFragment();
                return;
            }
        }

    }

    /**
     * pregnancyLoaded and weightLoaded are tracked separately. On its first call each mode starts
     * the next load of the chain once: nursing after the pregnancy, lifestyle after the weight.
     */
    @Override
    public void p(c_2 snapshot)
    {

        switch(mode) {
            case 0: {
                final Pregnancy pregnancy = ConnectionMapper.toPregnancy(snapshot);
                diary.pregnancy = pregnancy;
                if(!diary.pregnancyLoaded) {
                    // The same timeoutTimer field is cancelled by whichever first load arrives:
                    // weather, activity or intake.
                    final Timer timer = diary.timeoutTimer;
                    if(timer != null) {
                        timer.cancel();
                    }
                    diary.pregnancyLoaded = true;
                    diary.observeNursing();
                } else {
                    diary.getCurrentPageFragment();
                }
                return;
            }
            default: {
                final WeightRecord intake = ConnectionMapper.toWeight(snapshot);
                diary.actualWeight = intake;
                if(!diary.weightLoaded) {
                    final Timer timer = diary.timeoutTimer;
                    if(timer != null) {
                        timer.cancel();
                    }
                    diary.weightLoaded = true;
                    diary.observeLifestyle();
                } else {
                    diary.getCurrentPageFragment();
                }
                return;
            }
        }

    }

    /**
     * These events leave the last stored pregnancy and weight in place.
     */
    @Override
    public void o(c_2 snapshot)
    {

    }

    @Override
    public void d(DatabaseError error)
    {

    }

    @Override
    public void r(c_2 snapshot, String previousChildName)
    {

    }

}
