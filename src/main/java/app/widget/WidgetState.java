/*
 * Parcelable holder for a version, flags and a map of int extras. writeToParcel writes the
 * version, then the flags, then the extras copied into a Bundle, so a reader must consume them in
 * that order. ParcelableCreator(10) serves as the creator.
 */
package app.widget;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

import app.parcel.ParcelableCreator;

public final class WidgetState implements Parcelable {

    public static final Parcelable.Creator<WidgetState> CREATOR = new ParcelableCreator(10);
    public int version;
    public HashMap extras;
    public int flags;

    @Override 
    public final int describeContents() {
        return 0;
    }

    @Override 
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.version);
        out.writeInt(this.flags);
        Bundle extrasBundle = new Bundle();
        // Each value is cast to int, so a null map or a value that isn't an Integer throws here.
        for (String key : (Set<String>) extras.keySet()) {
            extrasBundle.putInt(key, (int) extras.get(key));
        }
        out.writeBundle(extrasBundle);
    }
}
