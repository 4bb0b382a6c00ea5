/*
 * Holds a reminder window as two "HH:mm" strings and a list of day values, and parses each string
 * into an hour and a minute on demand. Each getter splits its string on ":" again on every call.
 * It falls back to a fixed default when the string is empty, has other than two parts, or a part
 * is not an integer, so malformed input never throws. The int setters write the same zero-padded
 * form that the getters read back.
 */
package com.zalrano.hydrocoach.util;

import android.text.TextUtils;

import java.util.List;

public class RemindingTime {

    private String startTime;
    private String endTime;
    private List<Integer> days;

    public RemindingTime(String startTime, String endTime, List<Integer> days) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStartHourOfDay() {
        // This default is used when startTime is null, empty or unparsable; for example "7" splits
        // into one part and yields 8, while "07:45" yields 7.
        int startHourOfDay = 8;
        if(!TextUtils.isEmpty(startTime)) {
            String[] dataParts = startTime.split(":");
            if (dataParts.length == 2) {
                try {
                    startHourOfDay = Integer.parseInt(dataParts[0]);
                } catch (Exception ex) {

                }
            }
        }
        return startHourOfDay;
    }

    public int getStartMinute() {
        int startMinute = 0;
        if(!TextUtils.isEmpty(startTime)) {
            String[] dataParts = startTime.split(":");
            if (dataParts.length == 2) {
                try {
                    startMinute = Integer.parseInt(dataParts[1]);
                } catch (Exception ex) {

                }
            }
        }
        return startMinute;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getEndHourOfDay() {
        // Parsed the same way as the start time, but the fallback hour is 20.
        int endHourOfDay = 20;
        if(!TextUtils.isEmpty(endTime)) {
            String[] dataParts = endTime.split(":");
            if (dataParts.length == 2) {
                try {
                    endHourOfDay = Integer.parseInt(dataParts[0]);
                } catch (Exception ex) {

                }
            }
        }
        return endHourOfDay;
    }

    public int getEndMinute() {
        int endMinute = 0;
        if(!TextUtils.isEmpty(endTime)) {
            String[] dataParts = endTime.split(":");
            if (dataParts.length == 2) {
                try {
                    endMinute = Integer.parseInt(dataParts[1]);
                } catch (Exception ex) {

                }
            }
        }
        return endMinute;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTime(int hourOfDay, int minute) {
        // Pads each field to two digits, so (7, 5) becomes "07:05"; the values are not
        // range-checked.
        startTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTime(int hourOfDay, int minute) {
        endTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    /**
     * Appends to the list held in days, so it fails if that list is null or unmodifiable, and
     * duplicates are not filtered out.
     */
    public void addDay(int dayOfWeekFlag) {
        days.add(dayOfWeekFlag);
    }
}
