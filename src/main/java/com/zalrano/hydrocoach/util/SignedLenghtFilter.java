/*
 * Limits an input field to a maximum length that does not count a minus sign already present,
 * keeping as much of each insertion as fits.
 */
package com.zalrano.hydrocoach.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class SignedLenghtFilter implements InputFilter {

    private final int mMax;

    public SignedLenghtFilter(final int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        // a minus sign that stays in the text does not count towards the maximum length
        final int minusIndex = TextUtils.indexOf(dest, "-");
        boolean hasMinus = minusIndex >= 0 && (minusIndex < dstart || minusIndex >= dend);
        // The room left is the maximum minus the text that survives the edit, minus one for a kept
        // minus sign. With max 3 and "-12", typing "3" leaves room 1 and is accepted; typing "4"
        // after that leaves room 0 and is dropped.
        final int keep = (mMax - (dest.length() - (dend - dstart) - (hasMinus ? 1 : 0)));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            int actualKeep = keep + start;
            // Cuts before a dangling high surrogate so that a surrogate pair is never split.
            if (Character.isHighSurrogate(source.charAt(actualKeep - 1))) {
                --actualKeep;
                if (actualKeep == start) {
                    return "";
                }
            }

            return source.subSequence(start, actualKeep);
        }
    }

    public int getMax() {
        return mMax;
    }
}
