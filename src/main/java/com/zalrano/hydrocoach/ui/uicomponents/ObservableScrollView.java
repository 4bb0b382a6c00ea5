/*
 * ScrollView that notifies each registered listener, without arguments, whenever its scroll
 * position changes, and exposes its scroll range publicly.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {

    /**
     * Callers register by adding to this list directly; the field cannot be reassigned.
     */
    public final ArrayList<ScrollListener> listeners;

    /**
     * The public override lets outside code read the full content height, which View keeps
     * protected.
     */
    @Override
    public final int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
    }


    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Listeners run after the superclass handles the scroll, in the order they were added.
        for (ScrollListener listener : listeners) {
            listener.onScrolled();
        }
    }

    public interface ScrollListener {
        void onScrolled();
    }

}
