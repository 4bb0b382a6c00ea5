/*
 * Holds one Cup for a widget list entry, set once in the constructor.
 */
package com.zalrano.hydrocoach.ui.widget;

import com.zalrano.hydrocoach.share.utils.intake.Cup;

public class WidgetCupSizeRemoteItem {
    private Cup cup;

    public WidgetCupSizeRemoteItem(Cup cup) {
        this.cup = cup;
    }

    public Cup getCup() {
        return cup;
    }
}
