/*
 * Serves as one View.OnClickListener for several screens, and the integer type fixed at
 * construction picks the branch. The target object is cast to the class that branch expects, so a
 * type paired with the wrong target throws ClassCastException on the first click. Types 0, 1, 3,
 * 4, 14 and 15 go to delete confirmation, promo-code submission, reminder-time selection, a
 * profile-image vote, the achievement checker button and weight submission. Every other value
 * treats the target as a DiaryDayFragment.
 */
package app.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;

import app.diary.DiaryDayFragment;
import app.events.EventHelper;
import app.ui.setup.WeightChooserDialog;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; any value not listed in the switch, such as 2, falls to the
     * diary default branch.
     */
    public final int type;
    public final Object target;

    public ClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                String tag = DeleteDataActivity.TAG;
                ((DeleteDataActivity) obj).onConfirmClick();
                return;
            case 1:
                PromoCodeFragment.submitPromoCode((PromoCodeFragment) obj);
                return;
            case 3:
                RemindingTimesActivity remindingTimesActivity = (RemindingTimesActivity) obj;
                // Clicks are ignored while the activity is busy. Otherwise the clicked view's tag
                // must be a String and the view a ViewGroup: tapping the tag that is already
                // selected unselects it, and any other tag selects it.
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
                ((PublicProfileActivity) obj).hasVoted = true;
                EventHelper.getInstanceWithAnalytics(view.getContext()).logEvent("voted_change_profile_img", null);
                Toast.makeText(view.getContext(), R.string.toast_change_image_thank_you_message, 1).show();
                return;
            case 14:
                int checkerCode = AchievementCheckerActivity.REQUEST_CODE;
                ((AchievementCheckerActivity) obj).onButtonClick();
                return;
            case 15:
                WeightChooserDialog.submit((WeightChooserDialog) obj);
                return;
            default:
                // Needs a view with a tag and a fragment whose host is set. The overlay is made
                // visible (0 is View.VISIBLE) before the tag's string form goes to the host's
                // syncPartner.
                if (view != null && view.getTag() != null) {
                    DiaryDayFragment diaryDayFragment = (DiaryDayFragment) obj;
                    if (diaryDayFragment.host != null) {
                        view.findViewById(R.id.viewDisabledOverlay).setVisibility(0);
                        String valueOf = String.valueOf(view.getTag());
                        diaryDayFragment.host.syncPartner(valueOf);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
