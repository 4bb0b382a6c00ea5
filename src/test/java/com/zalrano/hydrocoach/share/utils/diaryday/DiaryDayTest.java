/*
 * Checks how DiaryDay places a day's start and end from that day's reminder window and the
 * previous day's reminder end, and that BaseConsts picks the daily goal default by unit system.
 */
package com.zalrano.hydrocoach.share.utils.diaryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrano.hydrocoach.share.utils.BaseConsts;
import com.zalrano.hydrocoach.share.utils.BaseConsts$Units;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The diary's day window, which reminders running past midnight stretch, and the goal defaults by unit. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDayTest {
    /**
     * A fixed afternoon time; every other time in the tests is derived from it with withTime,
     * plusDays and minusDays, so results don't depend on the clock.
     */
    private static final DateTime DAY = new DateTime(2026, 3, 10, 15, 20);

    @Test
    public void dayRunsMidnightToMidnightWhenRemindersStayInside() {
        // Reminders from 8:00 to 20:00 and a previous end at 20:00 all fall inside calendar days,
        // so the window is the full day, ending at 23:59:59.999.
        DiaryDay day = new DiaryDay(DAY, DAY.withTime(8, 0, 0, 0), DAY.withTime(20, 0, 0, 0),
                DAY.minusDays(1).withTime(20, 0, 0, 0));

        assertEquals(DAY.withTimeAtStartOfDay(), day.getDiaryDayStartTime());
        assertEquals(DAY.withTime(23, 59, 59, 999), day.getDiaryDayEndTime());
        assertTrue(day.endsInSameDay());
    }

    @Test
    public void lateRemindersMoveTheBoundaryBetweenTwoDays() {
        DateTime endAfterMidnight = DAY.plusDays(1).withTime(1, 30, 0, 0);
        DiaryDay today = new DiaryDay(DAY, DAY.withTime(10, 0, 0, 0), endAfterMidnight,
                DAY.minusDays(1).withTime(22, 0, 0, 0));
        // The fourth argument is the end of the day before: tomorrow gets today's 1:30 end, and
        // its start comes out as that end plus one millisecond.
        DiaryDay tomorrow = new DiaryDay(DAY.plusDays(1), DAY.plusDays(1).withTime(10, 0, 0, 0),
                DAY.plusDays(2).withTime(1, 30, 0, 0), endAfterMidnight);

        assertEquals(endAfterMidnight, today.getDiaryDayEndTime());
        assertFalse(today.endsInSameDay());
        assertEquals(endAfterMidnight.plusMillis(1), tomorrow.getDiaryDayStartTime());
        // 1:29 after midnight belongs to today's window and not to tomorrow's, so the two windows
        // don't overlap.
        assertTrue(today.isTimeInDiaryDay(endAfterMidnight.minusMinutes(1).getMillis()));
        assertFalse(tomorrow.isTimeInDiaryDay(endAfterMidnight.minusMinutes(1).getMillis()));
    }

    @Test
    public void goalDefaultsFollowTheUnitSystem() {
        assertEquals(2000, BaseConsts.getDefaultDailyTarget(BaseConsts$Units.METRIC));
        // 70 US fluid ounces at 29.5735 ml each is 2070.145, which rounds to 2070.
        assertEquals(Math.round(70 * 29.5735f), BaseConsts.getDefaultDailyTarget(BaseConsts$Units.US));
        // A plain 0 as the unit gives 2000 as well.
        assertEquals(2000, BaseConsts.getDefaultDailyTarget(0));
        assertEquals(0xFF2095F2, BaseConsts.getDefaultCupColor(RuntimeEnvironment.getApplication()));
    }
}
