package app.intake.tasks;

import android.os.Handler;
import android.os.Looper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import app.tornezo.TorneZo;

import app.model.ActivityLevel;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import tasks.MainThreadTask;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fallback that runs when a database read does not answer in time. It runs on the Timer's thread,
 * so UI work is posted to the main looper. Its kind numbers differ from DatabaseResultCallback's:
 * 1 pairs with callback kind 3, 2 with 4, 3 with 5, 4 with 6 and default with 7.
 */
public final class TimeoutTask extends TimerTask {
    public final int kind;
    public final Object timer;
    public final DatabaseReference ref;
    public final Object callback;
    public final Object source;

    public TimeoutTask(TorneZo torneZo, Timer timer, DatabaseReference databaseReference, DatabaseResultCallback databaseResultCallback) {
        this.kind = 1;
        
        this.source = torneZo;
        this.timer = timer;
        this.ref = databaseReference;
        this.callback = databaseResultCallback;
    }

    /**
     * In kind 0 the fields hold other types than their names suggest: timer holds the callback and
     * callback holds the cup size.
     */
    public TimeoutTask(IntakeActivity activity, DatabaseReference dbRef, DatabaseResultCallback callback, CupSize intakeEntity) {
        this.kind = 0;
        
        this.source = activity;
        this.ref = dbRef;
        this.timer = callback;
        this.callback = intakeEntity;
    }

    public TimeoutTask(Timer timer, DatabaseReference ref, ValueEventListener listener, Object obj, int kind) {
        this.kind = kind;
        
        this.timer = timer;
        this.ref = ref;
        this.callback = listener;
        this.source = obj;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:

                // Cast 'this.source' to IntakeActivity type.
                IntakeActivity intakeActivity = (IntakeActivity) source;

                // Cancel the activity's timeout timer.
                Timer activityTimer = intakeActivity.timeoutTimer;
                if (activityTimer != null) {
                    activityTimer.cancel();
                }

                // In this mode 'this.timer' holds the listener; remove it.
                ref.removeEventListener((DatabaseResultCallback) this.timer);

                // Continue on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                // Finishing the insert touches views, so it must run on the main thread.
                handler.post(new TaskRunnable(0, this, (CupSize) callback));
                return;
            case 1:

                // Cast 'this.timer' to Timer type.
                Timer mTimer = (Timer) timer;

                DatabaseReference databaseRef = ref;

                // Cast 'this.callback' to DatabaseResultCallback type.
                DatabaseResultCallback databaseResultCallback = (DatabaseResultCallback) callback;

                // Continue on the UI thread.
                new Handler(Looper.getMainLooper()).post(new MainThreadTask(
                        this, mTimer, databaseRef, databaseResultCallback, 2));

                return;
            // Kinds 2 to 4 and default treat the timed-out read as empty. They do the same default
            // write as the callback's empty-snapshot branch.
            case 2:

                // Cast 'this.timer' to Timer type and cancel the timer.
                Timer mCurrentTimer = (Timer) timer;
                mCurrentTimer.cancel();

                // Remove the listener.
                DatabaseReference currentRef = (DatabaseReference) ref;
                // Detaching before the write keeps a late answer from writing a second time.
                currentRef.removeEventListener((DatabaseResultCallback) callback);

                android.support.v4.media.session.a_2.h().updateChildren((HashMap) source);
                return;
            case 3:

                // Cast 'this.timer' to Timer type and cancel the timer.
                ((Timer) timer).cancel();

                // Remove the listener and write the value.
                DatabaseReference databaseReference = (DatabaseReference) ref;
                databaseReference.removeEventListener((DatabaseResultCallback) callback);
                databaseReference.setValue(((ActivityLevel) source).code);
                return;
            case 4:

                // Cast 'this.timer' to Timer type and cancel the timer.
                ((Timer) timer).cancel();

                // Remove the listener and write the value.
                DatabaseReference weatherRef = (DatabaseReference) this.ref;
                weatherRef.removeEventListener((DatabaseResultCallback) callback);
                weatherRef.setValue((WeatherRecord) source);
                return;
            default:

                // Cast 'this.timer' to Timer type and cancel the timer.
                ((Timer) timer).cancel();

                // Remove the listener and write the value.
                DatabaseReference dbRef = (DatabaseReference) ref;
                dbRef.removeEventListener((DatabaseResultCallback) callback);
                dbRef.setValue((WeightRecord) source);
                return;
        }

    }

}
