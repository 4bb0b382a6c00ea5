/*
 * Empty callback type; HydrationPie only stores an instance of it.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

public interface OnPieClickedListener {
}
