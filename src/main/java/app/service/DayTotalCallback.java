/*
 * Listener that completes scheduleAt's day-total read. It cancels the shared Timer so the pending
 * TimeoutTask cannot run, passes itself to source.t, and then either dispatches the intent or
 * stops the request.
 */
package app.service;

import P5.c_2;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import P5.n_2;

import android.content.Intent;

import java.util.Timer;

public final class DayTotalCallback implements n_2 {
    public final DataService service;

    public final Timer timer;

    public final DatabaseReference source;

    public final Intent intent;

    public final int startId;

    public DayTotalCallback(DataService service, Timer timer, DatabaseReference source, Intent intent, int startId) {
        this.service = service;
        this.timer = timer;
        this.source = source;
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    public final void C(c_2 data) {
        timer.cancel();
        source.t(this);
        Long total = null;
        // The total defaults to 0 when no Long is read, so C always adds the extra.
        if (data.a())
            total = data.d(Long.class);
        if (total == null)
            total = 0l;
        Intent now = this.intent;
        // The extra goes onto the same Intent object the service received, which is then sent with
        // the original startId.
        now.putExtra("tornezo.drinklog.daytotal", total.longValue());
        service.sendToHandler(now, this.startId);
    }

    @Override
    public final void d(DatabaseError error) {
        timer.cancel();
        source.t(this);
        // On error, the request is stopped without reaching the handler.
        service.stopSelf(startId);
    }
}
