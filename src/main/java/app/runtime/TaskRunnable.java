package app.runtime;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.K0_2;

import app.diary.DiaryDayFragment;
import app.diary.GoalReachedDialog;
import app.diary.ScaleAnimationListener;
import app.intake.ui.DrinkLogAdapter;

import catalog.CupCatalog;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.LicensedActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.google.common.util.concurrent.w_2;

import data.DiaryRepository;

import drawer.DrawerConfig;
import drawer.DrawerToggle;

import emoji.FontMetadataLoader;

import files.FontFileUtil;

import fonts.FontResult;

import java.nio.MappedByteBuffer;

import okhttp3.internal.connection.RealConnectionPool;

import typeface.TypefaceHelper;

/**
 * One Runnable for several small jobs. taskType picks the job, and target must be of the type that
 * case casts to. Any value above 9 runs the default branch.
 */
public final class TaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public TaskRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    // builds the font metadata and hands it, or the failure, to the loader's callback
    private void loadFontsAndNotify() {
        // Returns before fetching anything when no callback is registered.
        FontMetadataLoader self = (FontMetadataLoader) this.target;

        synchronized (self.lock) {
            if (self.callback == null) {
                return;
            }
        }
        try {
            FontResult fontsResponse = self.fetchFonts();
            int resultCode = fontsResponse.resultCode;

            if (resultCode == 2) {
                synchronized (self.lock) {
                }
            }

            // Any non-zero result code becomes an exception, so it reaches the callback through
            // the failure path below.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }

            CupCatalog metadataRepo;

            try {
                // Every beginSection has its endSection in a finally block, so trace sections stay
                // balanced even when a step throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");

                Context context = self.context;

                FontResult[] fontsArray = new FontResult[]{fontsResponse};

                Trace.beginSection(DiaryRepository.traceLabel("TypefaceCompat.createFromFontInfo"));

                Typeface typeface;

                try {
                    typeface = TypefaceHelper.impl.h(context, fontsArray, 0);
                } finally {
                    Trace.endSection();
                }

                MappedByteBuffer byteBuffer = FontFileUtil.mapFile(self.context, fontsResponse.uri);

                // The catalog needs both the mapped file and the typeface. Missing either one ends
                // in the failure path.
                if (byteBuffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }

                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");

                    metadataRepo = new CupCatalog(typeface, w_2.J(byteBuffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }

            com.bumptech.glide.d_2 loaderCallback;

            // The callback is read and invoked under the lock, so it cannot be cleared between the
            // null check and the call.
            synchronized (self.lock) {
                loaderCallback = self.callback;

                if (loaderCallback != null) {
                    loaderCallback.p(metadataRepo);
                }
            }

            self.release();

        } catch (Throwable throwable) {
            // Any Throwable raised above, including the result code and file errors, is handed to
            // the callback, and the loader is released.
            com.bumptech.glide.d_2 loaderCallback;
            synchronized (self.lock) {
                loaderCallback = self.callback;
                if (loaderCallback != null) {
                    loaderCallback.o(throwable);
                }
            }
            self.release();
        }
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            // Cases 0 to 2 arrive from DelayedPostTask on the main thread.
            case 0 -> ((DelayedPostTask) this.target).owner.refresh();
            case 1 -> ((DelayedPostTask) this.target).owner.reload();
            case 2 -> ((DelayedPostTask) this.target).owner.flush();
            case 3 -> {
                RealConnectionPool pool = (RealConnectionPool) this.target;

                // keep cleaning until the pool reports that nothing is left to clean
                while (true) {
                    long waitNanos = pool.cleanup(System.nanoTime());

                    // -1 ends the loop, a positive value is a wait in nanoseconds, and 0 runs
                    // cleanup again at once.
                    if (waitNanos == -1L) {
                        return;
                    }

                    if (waitNanos > 0L) {
                        // Split for Object.wait(millis, nanos). For example, 2,500,000 ns becomes
                        // 2 ms and 500,000 ns.
                        long waitMillis = waitNanos / 1000000L;
                        long remainingNanos = waitNanos - 1000000L * waitMillis;

                        synchronized (pool) {
                            try {
                                // Waiting on the pool's monitor lets a notify on the pool wake
                                // this thread early. An interrupt just starts the next cleanup.
                                pool.wait(waitMillis, (int) remainingNanos);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
            }

            case 4 -> loadFontsAndNotify();
            case 5 -> ((LicensedActivity) this.target).proceedToNextScreen();
            case 6 -> {
                MainActivity mainActivity = (MainActivity) this.target;

                if (mainActivity.drawer != null) {
                    DrawerToggle actionBarDrawerToggle = ((DrawerConfig) mainActivity.drawer.config).toggle;

                    if (actionBarDrawerToggle != null) {
                        actionBarDrawerToggle.setEnabled(true);
                    }
                    mainActivity.drawer.select(20, true);
                }
            }
            case 7 -> {
                DrinkLogAdapter adapter = (DrinkLogAdapter) this.target;
                DrinkEntry entry = adapter.highlightedEntry;

                if (entry != null) {
                    K0_2 container = adapter.entries;

                    if (container != null) {
                        // Cleared before the removal, so a later run with no highlighted entry
                        // does nothing.
                        adapter.highlightedEntry = null;
                        container.f(entry);

                        if (container.h == 0 && adapter.callbacks != null) {
                            DiaryDayFragment fragment = (DiaryDayFragment) adapter.callbacks.target;

                            // The empty state is shown only when the fragment is attached, its
                            // host is active and the content is ready.
                            if (fragment.isAdded() && fragment.host.isActive() && AppConfig.isReady() && fragment.host.isContentReady()) {
                                fragment.updateEmptyState(true);
                            }
                        }
                    }
                }
            }
            case 8 -> {
                GoalReachedDialog dialog = (GoalReachedDialog) this.target;

                // Five 75 ms pops from 0 to 1.4 to 1, one per part, played one after another, then
                // a 500 ms bounce from 1 to 0.6 to 1.4 to 1. That is 5 × 75 + 500 = 875 ms in
                // total.
                ValueAnimator animator0 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator0.setDuration((long) 75);
                animator0.addUpdateListener(new ScaleAnimationListener(dialog, 0));

                ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator1.setDuration((long) 75);
                animator1.addUpdateListener(new ScaleAnimationListener(dialog, 1));

                ValueAnimator animator2 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator2.setDuration((long) 75);
                animator2.addUpdateListener(new ScaleAnimationListener(dialog, 2));

                ValueAnimator animator3 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator3.setDuration((long) 75);
                animator3.addUpdateListener(new ScaleAnimationListener(dialog, 3));

                ValueAnimator animator4 = ValueAnimator.ofFloat(0, 1.4F, 1);
                animator4.setDuration((long) 75);
                animator4.addUpdateListener(new ScaleAnimationListener(dialog, 4));

                ValueAnimator animatorFinal = ValueAnimator.ofFloat(1, 0.6F, 1.4F, 1);
                animatorFinal.setDuration((long) 500);
                animator4.setInterpolator(new DecelerateInterpolator(2));
                animatorFinal.addUpdateListener(new ScaleAnimationListener(dialog, 5));

                // A new AnimatorSet replaces whatever was stored in dialog.animator.
                dialog.animator = new AnimatorSet();
                dialog.animator.playSequentially(animator0, animator1, animator2, animator3,
                        animator4, animatorFinal);
                dialog.animator.start();
            }
            case 9 -> ((CustomGoalActivity) this.target).goalSaver.save();
            default -> {
                InitialSyncActivity activity = (InitialSyncActivity) this.target;
                // The syncFinished check keeps the next screen from being opened twice.
                if (!activity.syncFinished) {
                    activity.proceedToNextScreen();
                    activity.finishSync();
                }
            }
        }
    }
}
