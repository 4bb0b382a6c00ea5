/*
 * Declares tag, name and start-time fields, which its constructor and methods leave at their
 * initial values.
 */
package com.zalrano.hydrocoach.util;

public class TimingHelper {
    private String mTag = null;
    private String mName = null;
    private long mStart = 0;

    public TimingHelper(String tag, String name) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void setName(String name) {
    }
}
