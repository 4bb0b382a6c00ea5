package app.runtime;

import P5.c_2;
import w5.j;

/**
 * Callback set that DelegatingListener forwards one to one.
 */
public interface Listener {
    void onDataUpdate(j snapshot);

    void onReset();

    void onMessage(c_2 snapshot);

    void onChange(j handler);

    void onComplete();
}
