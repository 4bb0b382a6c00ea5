package app.diary;

import P5.a_2;
import P5.c_2;
import P5.d_2;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import java.util.Timer;

import app.mapper.ConnectionMapper;

/**
 * Mode 0 keeps the day's activity entry up to date, any other mode the intake record.
 */
public final class DiaryCountListener implements a_2 {

    public final int mode;
    public final DiaryDayFragment2 diary;

    public DiaryCountListener(DiaryDayFragment2 diary, int mode)
    {
        this.mode = mode;
        this.diary = diary;
    }

    /**
     * Mode 0 stores the mapped activity entry on the diary. Other modes store the intake record.
     */
    @Override
    public void i(c_2 snapshot)
    {

        switch(mode) {
            case 0: {
                final Pregnancy pregnancy = ConnectionMapper.toActivity(snapshot);
                diary.pregnancy = pregnancy;
                diary.getCurrentPageFragment();
                return;
            }
            default: {
                final WeightRecord intake = ConnectionMapper.toIntake(snapshot);
                diary.intake = intake;
                diary.getCurrentPageFragment();
                return;
            }
        }

    }

    /**
     * activityLoaded and intakeLoaded are tracked separately. Each mode calls its own
     * onActivityLoaded or onIntakeLoaded once, on its first call only.
     */
    @Override
    public void p(c_2 snapshot)
    {

        switch(mode) {
            case 0: {
                final Pregnancy pregnancy = ConnectionMapper.toActivity(snapshot);
                diary.pregnancy = pregnancy;
                if(!diary.activityLoaded) {
                    // The same timeoutTimer field is cancelled by whichever first load arrives:
                    // weather, activity or intake.
                    final Timer timer = diary.timeoutTimer;
                    if(timer != null) {
                        timer.cancel();
                    }
                    diary.activityLoaded = true;
                    diary.onActivityLoaded();
                } else {
                    diary.getCurrentPageFragment();
                }
                return;
            }
            default: {
                final WeightRecord intake = ConnectionMapper.toIntake(snapshot);
                diary.intake = intake;
                if(!diary.intakeLoaded) {
                    final Timer timer = diary.timeoutTimer;
                    if(timer != null) {
                        timer.cancel();
                    }
                    diary.intakeLoaded = true;
                    diary.onIntakeLoaded();
                } else {
                    diary.getCurrentPageFragment();
                }
                return;
            }
        }

    }

    /**
     * These events leave the last stored entry and intake record in place.
     */
    @Override
    public void o(c_2 snapshot)
    {

    }

    @Override
    public void d(d_2 error)
    {

    }

    @Override
    public void r(c_2 snapshot, String previousChildName)
    {

    }

}
