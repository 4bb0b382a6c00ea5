package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.hydrocoach.share.b.MathUtils;

/**
 * Parcel carries no field names, so writeToParcel and readFromParcel must keep the same order and
 * types.
 */
public class Interval implements Parcelable {
    public static final Creator CREATOR = new IntervalCreator();
    private int id;
    private int index;
    private int amount;
    private int goal;
    private long startTime;
    private long endTime;
    private long duration;
    private boolean completed;
    private long sentinelTime;

    /**
     * id stays 0 and index -1 here. duration is computed once from the two times.
     */
    public Interval(int amount, int goal, long startTime, long endTime) {
        this.index = -1;
        this.amount = amount;
        this.goal = goal;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = endTime - startTime;
        this.completed = false;
        this.sentinelTime = -5364666000000L;
    }


    protected Interval(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        index = in.readInt();
        amount = in.readInt();
        goal = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        completed = in.readByte() != 0;
        sentinelTime = in.readLong();
    }

    /**
     * Returns the amount passed through MathUtils.applyPercent with goal; getAdjustedAmount(false)
     * gives the raw amount. HydrationPie sizes segments with this adjusted value.
     */
    public int getAmount() {
        return getAdjustedAmount(true);
    }

    public int getAdjustedAmount(boolean adjusted) {
        return adjusted ? MathUtils.applyPercent(amount, goal) : amount;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(index);
        dest.writeInt(amount);
        dest.writeInt(goal);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        // The boolean goes out as one byte and is read back as true when nonzero.
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeLong(sentinelTime);
    }

}
