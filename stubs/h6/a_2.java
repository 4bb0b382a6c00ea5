/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
 * here: the obfuscated DynamicLinkData, a safe-parcelable that an intent may carry as
 * "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA" (fields 1 dynamic link, 2 deep link,
 * 3 minimum version, 4 click time).
 */
package h6;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class a_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String dynamicLink = null;
            String deepLink = null;
            int minVersion = 0;
            long clickTimestamp = 0;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        dynamicLink = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        deepLink = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        minVersion = SafeParcelReader.readInt(in, header);
                        break;
                    case 4:
                        clickTimestamp = SafeParcelReader.readLong(in, header);
                        break;
                    default:
                        // Only fields 1 to 4 are read here; the library's link data also carries
                        // an extension bundle and a redirect address, which this stub skips with
                        // any other field.
                        SafeParcelReader.skipUnknownField(in, header);
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new a_2(dynamicLink, deepLink, minVersion, clickTimestamp);
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };

    public final String dynamicLink;

    public final String deepLink;

    public final int minVersion;

    public final long clickTimestamp;

    public a_2(String dynamicLink, String deepLink, int minVersion, long clickTimestamp) {
        this.dynamicLink = dynamicLink;
        this.deepLink = deepLink;
        this.minVersion = minVersion;
        this.clickTimestamp = clickTimestamp;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, dynamicLink, false);
        SafeParcelWriter.writeString(out, 2, deepLink, false);
        SafeParcelWriter.writeInt(out, 3, minVersion);
        SafeParcelWriter.writeLong(out, 4, clickTimestamp);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
