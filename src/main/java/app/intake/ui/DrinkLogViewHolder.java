/*
 * Holds the views of one drink log row and handles its clicks, through the DiaryDayFragment found
 * as callbacks.target. Pressing undo cancels the pending undo task and highlight, removes the
 * entry from the adapter's list, and hands a copy with a newly pushed key to a DataListener
 * attached to the day's total reference. A tap on the row content opens CupActivity with the
 * entry's fields as extras, sharing the cup image in a scene transition. Fields are filled by
 * DrinkLogAdapter.onCreateViewHolder, and clicks do nothing while callbacks is null.
 */
package app.intake.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.DiaryDayFragment;
import app.handler.DayRange;
import app.intake.tasks.DataListener;
import app.runtime.AppConfig;
import app.runtime.TaskRunnable;
import app.sync.dispatch.MultiTypeDispatcher;
import app.repository.DiaryRepository;
import app.drinks.DrinkRepository;
import app.units.UnitType;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

public final class DrinkLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by the adapter; its target is cast to DiaryDayFragment, so it has to be one.
     */
    public MultiTypeDispatcher callbacks;
    public View normalContent;
    public TextView amountText;
    public TextView factorText;
    public TextView titleText;
    public TextView timeText;
    public ImageView cupImage;
    public Button undoButton;
    public ImageView partnerIcon;

    public DrinkLogViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View v) {
        MultiTypeDispatcher c = this.callbacks;
        if(c != null) {
            int id = v.getId();
            DiaryDayFragment fragment = (DiaryDayFragment) c.target;
            if(id == R.id.buttonUndo) {
                // The position can be -1 while the layout changes; getEntryAt then gives null and
                // the click is ignored.
                int adapterPosition = getAdapterPosition();
                DrinkEntry entry = fragment.adapter.getEntryAt(adapterPosition);
                if(entry != null) {
                    DrinkLogAdapter adapter = fragment.adapter;
                    if(adapter.isHighlighted(entry)) {
                        TaskRunnable pendingUndo = adapter.pendingUndo;
                        if(pendingUndo != null) {
                            // The posted task is removed before the highlight is cleared so it
                            // cannot run later for an entry that is gone.
                            adapter.handler.removeCallbacks(pendingUndo);
                        }
                        adapter.highlightedEntry = null;
                    }
                    // Removing from the SortedList notifies the RecyclerView through the adapter's
                    // callbacks.
                    adapter.entries.remove(entry);
                    // Re-add the entry as a new copy with a freshly generated id
                    DrinkEntry copy = entry.copyWithoutPartnerAndId();
                    DateTime day = fragment.repository.day;
                    DrinkEntry restored = copy.withId(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f,
                            day).push().getKey());
                    // The restored copy and the dispatcher go to a DataListener attached to the
                    // day's total reference.
                    DiaryRepository.dayTotalRef(fragment.repository.day).i(new DataListener(7, c, restored));
                    return;
                }
            }else {
                // Any click other than undo, which here means the row content, opens the entry in
                // CupActivity.
                int adapterPosition = getAdapterPosition();
                DrinkEntry entry = fragment.adapter.getEntryAt(adapterPosition);
                if(entry != null) {
                    FragmentActivity activity = fragment.getActivity();
                    DayRange diaryDay = fragment.repository;
                    UnitType unitType = AppConfig.getTracker().getUnitType();
                    int defaultMode = CupActivity.defaultMode;
                    Intent intent = new Intent(activity, CupActivity.class);
                    // The diary day travels as epoch milliseconds.
                    intent.putExtra("com.zalrano.hydrocoach.drinklogdiarydayday", diaryDay.day.getMillis());
                    intent.putExtra("com.zalrano.hydrocoach.drinklogid", entry.getId());
                    intent.putExtra("com.zalrano.hydrocoach.cuptypeid", DrinkEntry.getCupTypeIdSafely(entry, unitType));
                    intent.putExtra("com.zalrano.hydrocoach.themeid", DrinkEntry.getCupThemeIdSafely(entry));
                    intent.putExtra("com.zalrano.hydrocoach.amount",
                            DrinkEntry.getAmountOrFallback(entry, AppConfig.getTracker().getUnitType(), 0));
                    intent.putExtra("com.zalrano.hydrocoach.maxamount", DrinkEntry.getMaxAmountSafely(entry, unitType));
                    intent.putExtra("com.zalrano.hydrocoach.hydrationfactor", DrinkEntry.getHydrationFactorSafely(entry));
                    intent.putExtra("com.zalrano.hydrocoach.color", DrinkEntry.getColorSafely(entry));
                    intent.putExtra("com.zalrano.hydrocoach.title", entry.getTitle());
                    intent.putExtra("com.zalrano.hydrocoach.intaketime",
                            DrinkEntry.getIntakeTimeSafely(entry, -5364666000000L));
                    intent.putExtra("com.zalrano.hydrocoach.mode", 1);
                    // The row's cup image is shared under the transition name from the string
                    // resource.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(),
                            v.findViewById(R.id.imageViewCup), fragment.getResources().getString(R.string.transition_cup));
                    // Started from the activity with request code 1009, so the result comes back
                    // to that activity.
                    fragment.getActivity().startActivityForResult(intent, 1009, options.toBundle());
                }
            }
        }
    }
}
