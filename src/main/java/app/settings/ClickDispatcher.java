package app.settings;

import android.os.Message;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.diary.DiaryDayFragment;
import app.events.EventHelper;
import app.ui.setup.WeightChooserDialog;
import p.U0_2;

/**
 * Routes clicks for many screens through one listener; type picks the branch, and target must be
 * of the class that branch casts to, or the cast throws ClassCastException.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean handledOneTimeActionHint;
        Object obj = this.target;
        switch (this.type) {
            case 0:
                String tag = DeleteDataActivity.TAG;
                ((DeleteDataActivity) obj).onConfirmClick();
                return;
            case 1:
                PromoCodeFragment.submitPromoCode((PromoCodeFragment) obj);
                return;
            case 2:
                ((Preference) obj).G(view);
                return;
            case 3:
                // Clicks are ignored while isBusy is set. The row's tag must be a String: tapping
                // the selected row unselects it, and tapping any other row selects it.
                RemindingTimesActivity remindingTimesActivity = (RemindingTimesActivity) obj;
                boolean busy = remindingTimesActivity.isBusy;
                if (!busy) {
                    String str = (String) view.getTag();
                    if (str.equals(remindingTimesActivity.selectedTag)) {
                        remindingTimesActivity.unselectItem((ViewGroup) view, true);
                        return;
                    } else {
                        remindingTimesActivity.selectItem((ViewGroup) view, true);
                        return;
                    }
                }
                return;
            case 4:
                ((PublicProfileActivity) obj).votedChangeProfileImage = true;
                EventHelper.getInstanceWithAnalytics(view.getContext()).logEvent("voted_change_profile_img", null);
                Toast.makeText(view.getContext(), R.string.toast_change_image_thank_you_message, 1).show();
                return;
            case 5:
                b5.m_2 clearDelegate = (b5.f_2) obj;
                Editable text = clearDelegate.a.getEditText().getText();
                if (text != null) {
                    text.clear();
                }
                TextInputLayout clearLayout = clearDelegate.a;
                clearLayout.k(clearLayout.p0, clearLayout.r0);
                return;
            case 6:
                b5.l_2.d((b5.l_2) obj, (AutoCompleteTextView) ((b5.l_2) obj).a.getEditText());
                return;
            case 7:
                b5.r_2 passwordDelegate = (b5.r_2) obj;
                EditText editText = passwordDelegate.a.getEditText();
                if (editText != null) {
                    // Changing the transformation method moves the cursor, so the end is saved
                    // here and put back below. A value of -1 means there was no selection and is
                    // not restored.
                    int selectionEnd = editText.getSelectionEnd();
                    if (b5.r_2.d(passwordDelegate)) {
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd);
                    }
                    TextInputLayout passwordLayout = passwordDelegate.a;
                    passwordLayout.k(passwordLayout.p0, passwordLayout.r0);
                    return;
                }
                return;
            case 8:
                com.google.android.material.datepicker.j calendar = (com.google.android.material.datepicker.j) obj;
                // Only values 1 and 2 swap with each other; any other value leaves the calendar as
                // it is.
                int selector = calendar.e;
                if (selector == 2) {
                    calendar.I0(1);
                    return;
                } else {
                    if (selector == 1) {
                        calendar.I0(2);
                        return;
                    }
                    return;
                }
            case 9:
                com.google.android.material.datepicker.k_2 picker = (com.google.android.material.datepicker.k_2) obj;
                Button button = picker.K;
                picker.getClass();
                throw null;
            case 10:
                Y6.f_2 drawerToggle = (Y6.f_2) obj;
                // When e is set the drawer is handled here. c is called when q is true for the
                // drawer view and lockMode isn't 2; otherwise r is called, unless lockMode is 1.
                // When e is clear the click goes to h, if one is set.
                if (drawerToggle.e) {
                    DrawerLayout drawerLayout = drawerToggle.b;
                    int lockMode = drawerLayout.i(8388611);
                    View drawerView = drawerLayout.f(8388611);
                    if (drawerView != null) {
                        handledOneTimeActionHint = DrawerLayout.q(drawerView);
                    } else {
                        handledOneTimeActionHint = false;
                    }
                    if (handledOneTimeActionHint && lockMode != 2) {
                        drawerLayout.c(8388611, true);
                        return;
                    } else {
                        if (lockMode != 1) {
                            drawerLayout.r(8388611);
                            return;
                        }
                        return;
                    }
                }
                View.OnClickListener onClickListener = drawerToggle.h;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
            case 11:
                i.j alertController = (i.j) obj;
                Message message = null;
                Message positiveMessage;
                // Only the clicked button's message is sent. Each one is sent as a copy from
                // Message.obtain, because sendToTarget recycles the message it sends, and the
                // stored one must stay usable for later clicks.
                if (view == alertController.j && (positiveMessage = alertController.l) != null) {
                    message = Message.obtain(positiveMessage);
                } else {
                    Message negativeMessage;
                    if (view == alertController.m && (negativeMessage = alertController.o) != null) {
                        message = Message.obtain(negativeMessage);
                    } else if (view == alertController.p) {
                        Message neutralMessage = alertController.r;
                        if (neutralMessage != null) {
                            message = Message.obtain(neutralMessage);
                        }
                    }
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Sent on every click, even when no button message matched.
                alertController.H.obtainMessage(1, alertController.b).sendToTarget();
                return;
            case 12:
                ((n.b_2) obj).a();
                return;
            case 13:
                Toolbar toolbar = (Toolbar) obj;
                U0_2 expandedMenuPresenter = toolbar.U;
                o.o_2 expandedItem = null;
                if (expandedMenuPresenter != null) {
                    expandedItem = expandedMenuPresenter.b;
                }
                // Does nothing when no action view is expanded.
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    return;
                }
                return;
            case 14:
                int checkerCode = AchievementCheckerActivity.REQUEST_CODE;
                ((AchievementCheckerActivity) obj).onButtonClick();
                return;
            case 15:
                WeightChooserDialog.validateInput((WeightChooserDialog) obj);
                return;
            // Every type above 15 lands here. The view must be non-null with a tag, and the
            // fragment must have a listener. The overlay is made visible before the tag, as a
            // string, goes to the listener.
            default:
                if (view != null && view.getTag() != null) {
                    DiaryDayFragment diaryDayFragment = (DiaryDayFragment) obj;
                    if (diaryDayFragment.listener != null) {
                        view.findViewById(R.id.viewDisabledOverlay).setVisibility(0);
                        String valueOf = String.valueOf(view.getTag());
                        diaryDayFragment.listener.onTagSelected(valueOf);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
