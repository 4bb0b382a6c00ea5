/*
 * Float copy of an Interval's adjusted amount, taken once, so the angle math needs no conversions.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

public class IntervalAmount {

    private float amount;

    public IntervalAmount(Interval i) {
        this.amount = (float) i.getAmount();
    }

    public float getAmount() {
        return amount;
    }
}
