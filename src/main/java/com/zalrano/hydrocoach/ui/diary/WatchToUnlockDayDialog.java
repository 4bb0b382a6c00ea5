/*
 * Shows a dialog, which back presses and outside touches cannot cancel, that offers to unlock a
 * diary day either by watching an ad or by opening the pro screen. Three flags track the ad:
 * startLoadingAd sets the loading and show-after-loading flags, onAdLoaded clears
 * show-after-loading, and onPause resets all three unless an ad is showing. The date can arrive
 * before or after the view exists, so both setDate and onViewCreated write the message. Coming
 * back from the pro screen, or resuming with the day already unlocked, notifies the host activity
 * or the target diary fragment.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.ads.AdController;
import com.zalrano.hydrocoach.ads.AdRewardListener;
import com.zalrano.hydrocoach.ads.AdStateListener;
import com.zalrano.hydrocoach.data.pro.ProStatusDatabase;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.LogUtils;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.util.DateFormatUtils;

import org.joda.time.b_2;

public class WatchToUnlockDayDialog extends DialogFragment {

    public static String TAG = "watch_to_unlock_dialog";
    /**
     * True while a load is wanted on screen; startLoadingAd sets it, while onAdLoaded and onPause
     * clear it.
     */
    boolean mShowAdAfterLoading = true;
    View mVideoContainer;
    View mProgressView;
    View mGetProButton;
    b_2 mDate = null;
    /**
     * Keeps startLoadingAd from asking for a second load; only onCreateDialog and onPause clear it
     * in this class.
     */
    boolean mAdIsLoading = false;
    boolean mAdIsShowing = false;
    private TextView mMessageView;
    android.support.v4.view.GestureDetectorCompat gestureDetector;
    private AdStateListener adListener = new WatchToUnlockAdListener(this);
    private AdRewardListener rewardListener = new WatchToUnlockRewardListener(this);

    public static WatchToUnlockDayDialog newInstance() {
        WatchToUnlockDayDialog watchToUnlockDayDialog = new WatchToUnlockDayDialog();
        Bundle bundle = new Bundle();
        watchToUnlockDayDialog.setArguments(bundle);
        return watchToUnlockDayDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.mAdIsLoading = false;
        this.mShowAdAfterLoading = true;
        this.mAdIsShowing = false;
        AdController.getInstance();
        getContext();
        this.gestureDetector = new android.support.v4.view.GestureDetectorCompat(getContext(), new WatchToUnlockGestureListener(this));
        Dialog dialog = new WatchToUnlockTouchDialog(this, getContext(), getTheme());
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_watch_to_unlock_day, viewGroup, true);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.mProgressView = view.findViewById(R.id.progress);
        // 4 is View.INVISIBLE, which keeps the spinner's space in the layout until startLoadingAd
        // shows it.
        this.mProgressView.setVisibility(4);
        this.mVideoContainer = view.findViewById(R.id.video_container);
        this.mMessageView = (TextView) view.findViewById(R.id.message1);
        // setDate may have run before the view existed, so the stored date is applied here.
        if (this.mDate != null) {
            this.mMessageView.setText(getString(R.string.dialog_watch_to_unlock_day_message1, DateFormatUtils.formatDay(getContext(), this.mDate)));
        }
        this.mGetProButton = view.findViewById(R.id.get_pro);
    }

    @Override
    public void onPause() {
        new StringBuilder("onPause() mAdIsShowing: ").append(this.mAdIsShowing).append(", mAdIsLoading: ").append(this.mAdIsLoading).append(", mShowAdAfterLoading: ").append(this.mShowAdAfterLoading);
        LogUtils.log();
        // A showing ad keeps its flags across the pause; otherwise every flag is cleared and the
        // spinner is hidden.
        if (this.mAdIsShowing) {
            AdController.getInstance();
            getContext();
        } else {
            AdController.getInstance();
            getContext();
            this.mAdIsLoading = false;
            this.mShowAdAfterLoading = false;
            this.mAdIsShowing = false;
            hideProgress();
        }
        super.onPause();
    }

    /**
     * The message is rewritten only when the view exists and the fragment is added, and a layout
     * is requested because the new text can change the dialog's size.
     */
    public final void setDate(b_2 date) {
        this.mDate = date;
        if (this.mMessageView == null || !isAdded()) {
            return;
        }
        this.mMessageView.setText(getString(R.string.dialog_watch_to_unlock_day_message1, DateFormatUtils.formatDay(getContext(), this.mDate)));
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    /**
     * Ignored unless a load was started; mAdIsLoading itself stays set here.
     */
    public final void onAdLoaded() {
        if (this.mAdIsLoading) {
                this.mShowAdAfterLoading = false;
                hideProgress();
        }
    }

    private void hideProgress() {
        if (this.mProgressView != null) {
            this.mProgressView.setVisibility(4);
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i2 == -1 && i == 1041 && intent != null) {
            if (getActivity() != null && (getActivity() instanceof DiaryHostActivity)) {
                ((DiaryHostActivity) getActivity()).onProStatusChanged();
                return;
            }
            return;
        }
        if (i == 1041) {
            if (ProStatusDatabase.getInstance().isDayUnlocked(this.mDate)) {
                if (getTargetFragment() != null) {
                    if (getTargetFragment() instanceof DiaryFragment) {
                        ((DiaryPagerController) getTargetFragment()).onDayUnlocked();
                    }
                    setTargetFragment(null, 0);
                    return;
                }
                return;
            }
            return;
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ProStatusDatabase.getInstance().isDayUnlocked(this.mDate)) {
            if (getDialog() != null) {
                getDialog().cancel();
            }
            if (getTargetFragment() != null && (getTargetFragment() instanceof DiaryFragment)) {
                ((DiaryPagerController) getTargetFragment()).onDayUnlocked();
            }
        }
    }

    // Shows the progress and starts loading the ad unless it is already loading.
    static void startLoadingAd(WatchToUnlockDayDialog dialog) {
        // The flags are set on every call, but a new load starts only after onCreateDialog or
        // onPause has cleared mAdIsLoading.
        dialog.mShowAdAfterLoading = true;
        dialog.mAdIsShowing = false;
        if (dialog.mProgressView != null) {
            dialog.mProgressView.setVisibility(0);
        }
        if (!dialog.mAdIsLoading) {
            dialog.mAdIsLoading = true;
            AdController.getInstance();
            dialog.getActivity();
        }
    }

    static void openPro(WatchToUnlockDayDialog dialog) {
        // Request code 1041 routes the result back to onActivityResult.
        dialog.startActivityForResult(ProActivity.newIntent(dialog.getActivity(), 1, 80), 1041);
    }
}
