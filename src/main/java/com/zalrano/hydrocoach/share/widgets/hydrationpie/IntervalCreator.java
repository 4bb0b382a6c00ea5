/*
 * Parcel factory for Interval: createFromParcel rebuilds one through Interval's Parcel
 * constructor, which reads fields in writeToParcel's order, and newArray returns a typed Interval
 * array.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.os.Parcel;
import android.os.Parcelable;

final class IntervalCreator implements Parcelable.Creator {

    public Interval createInterval(Parcel source) {
        return new Interval(source);
    }

    public Interval[] newIntervalArray(int size) {
        return new Interval[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createInterval(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newIntervalArray(size);
    }
}
