/*
 * Posted by updateAmounts; when run, animates the pie from the captured previous sum to
 * sumIntakeAmount as it stands at that moment.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

class DelayedSumUpdate implements Runnable {
    final HydrationPie pie;
    final float previousAmount;

    DelayedSumUpdate(HydrationPie pie, float previousAmount) {
        this.pie = pie;
        this.previousAmount = previousAmount;
    }

    @Override
    public void run() {
        pie.animateTransition(previousAmount, pie.sumIntakeAmount);
    }
}
