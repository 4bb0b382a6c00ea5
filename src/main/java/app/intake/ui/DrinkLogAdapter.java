/*
 * Drives one day's drink log list: a SortedList of DrinkEntry objects gives one row per entry plus
 * a trailing end row. The list is built with a ListCallbackAdapter given this adapter as listener,
 * and the onItem methods here turn its position changes into RecyclerView notifications, except
 * during replaceEntries, which sets batchUpdating and sends a single notifyDataSetChanged at the
 * end. One entry can be highlighted, and its row shows an undo button instead of its content;
 * DrinkLogViewHolder reads highlightedEntry, pendingUndo, handler and entries when undo is
 * pressed. settings and amountFormatter are set only in replaceEntries, and binding uses
 * amountFormatter directly, so replaceEntries has to run before entry rows are bound.
 */
package app.intake.ui;

import app.partners.DrinkTypes;
import app.handler.DayRange;
import app.intake.EmptyViewHolder;
import app.runtime.TaskRunnable;
import app.sync.dispatch.MultiTypeDispatcher;
import cups.CupCatalog;
import model.CupType;
import cups.CupDrawables;
import app.units.AmountFormatter;
import app.units.UnitType;
import listing.ListCallbackAdapter;
import listing.ListUpdateListener;
import app.util.AmountComparator;
import app.format.TimeFormatter;
import partner.connection.PartnerSyncProvider;

import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import android.content.Context;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import java.util.Collection;

public final class DrinkLogAdapter extends RecyclerView.Adapter implements ListUpdateListener {

    public final DayRange diaryDay;
    public final Context context;
    public final MultiTypeDispatcher callbacks;
    public final SortedList entries;
    public final LayoutInflater inflater;
    public boolean compact;
    /**
     * Read from the activity's system setting in the constructor and passed to TimeFormatter for
     * each row's time.
     */
    public boolean use24HourFormat;
    public UnitType settings;
    public AmountFormatter amountFormatter;
    /**
     * Created on the constructing thread; the undo click removes pendingUndo from it.
     */
    public final Handler handler;
    /**
     * Task held on the handler; the undo click cancels it before clearing the highlight.
     */
    public TaskRunnable pendingUndo;
    /**
     * Matched by id, not by object identity, through isHighlighted.
     */
    public DrinkEntry highlightedEntry;
    /**
     * While true, the onItem callbacks send no notifications, so the RecyclerView never sees
     * intermediate positions.
     */
    public boolean batchUpdating;

    public DrinkLogAdapter(DayRange diaryDay, FragmentActivity cupActivity, boolean compact, MultiTypeDispatcher callbacks) {
        this.use24HourFormat = true;
        this.handler = new Handler();
        this.pendingUndo = null;
        this.highlightedEntry = null;
        this.batchUpdating = false;
        this.context = cupActivity.getApplicationContext();
        this.callbacks = callbacks;
        // The inflater comes from the activity so rows use its theme, while the application
        // context kept above serves string lookups.
        this.inflater = LayoutInflater.from(cupActivity);
        this.diaryDay = diaryDay;
        this.compact = compact;
        this.use24HourFormat = DateFormat.is24HourFormat(cupActivity);
        // Adds, removes and updates on this list report back through ListCallbackAdapter to the
        // onItem methods below.
        this.entries = new SortedList(DrinkEntry.class, new ListCallbackAdapter(this, this, 1));
    }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        // During a batch, replaceEntries sends one full refresh afterwards instead.
        if(!this.batchUpdating) {
            this.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public final void onItemChanged(int position) {
        if(!this.batchUpdating) {
            this.notifyItemChanged(position);
        }
    }

    @Override
    public final void onItemRemoved(int position) {
        if(!this.batchUpdating) {
            this.notifyItemRemoved(position);
        }
    }

    @Override
    public final void onItemInserted(int position) {
        if(!this.batchUpdating) {
            this.notifyItemInserted(position);
        }
    }

    @Override
    public final int getItemCount() {
        // One row beyond the entries holds the end row. A null list shows no rows at all, not even
        // the end row.
        return this.entries == null ? 0 : this.entries.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // The position after the last entry is the end row (type 1). Every other row uses the
        // default type.
        return this.entries != null && position == this.entries.size() ? 1 : super.getItemViewType(position);
    }

    public final boolean isHighlighted(DrinkEntry entry) {
        // A copy with the same id also counts as highlighted; a null on either side gives false.
        return this.highlightedEntry != null && entry != null && AmountComparator.areEqual(entry.getId(), this.highlightedEntry.getId());
    }

    public final boolean canDelete(int position) {
        // False for the end row, for the highlighted row, and for an entry whose partner
        // send-state map holds any state equal to 10; e.g. states {5, 10} give false. On the end
        // row the first clause is already false, so the later getEntryAt calls never index past
        // the list.
        return (this.entries == null || position != this.entries.size()) && !this.isHighlighted(this.getEntryAt(position)) && (this.getEntryAt(position) == null || this.getEntryAt(position).getPartnerConnectionSendState() == null || !this.getEntryAt(position).getPartnerConnectionSendState().values().stream().anyMatch((eachState) -> eachState.getSendState() == 10));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the end row from getItemViewType; it gets the end layout and no bindings.
        if (viewType == 1) {
            View view;
            view = this.inflater.inflate(R.layout.drinklog_end, parent, false);
            return new EmptyViewHolder(view);
        }
        View view;
        view = this.inflater.inflate(R.layout.drinklog_item, parent, false);
        // Views are looked up once and cached on the holder. The holder listens to both content
        // and undo button, so its onClick tells them apart by view id.
        DrinkLogViewHolder holder = new DrinkLogViewHolder(view);

        holder.callbacks = this.callbacks;
        holder.normalContent = view.findViewById(R.id.normalContent);
        holder.amountText = view.findViewById(R.id.textViewAmount);
        holder.factorText = view.findViewById(R.id.textViewFactor);
        holder.titleText = view.findViewById(R.id.textViewTitle);
        holder.timeText = view.findViewById(R.id.textViewTime);
        holder.cupImage = view.findViewById(R.id.imageViewCup);
        holder.undoButton = view.findViewById(R.id.buttonUndo);
        holder.partnerIcon = view.findViewById(R.id.partnerIcon);

        holder.normalContent.setOnClickListener(holder);
        holder.undoButton.setOnClickListener(holder);
        return holder;
    }

    public final DrinkEntry getEntryAt(int position) {
        // Negative positions, such as the -1 NO_POSITION from getAdapterPosition, give null
        // instead of indexing.
        if (position < 0) {
            return null;
        }
        // Positions at or past the size reach SortedList.get, which throws, so callers must not
        // pass the end-row position.
        return (DrinkEntry) this.entries.get(position);
    }

    public final void replaceEntries(Collection entries, UnitType settings) {
        // Set before clear and addAll so the many callbacks they cause send no per-item
        // notifications.
        this.batchUpdating = true;
        this.settings = settings;
        // Rebuilt on each replace so formatted amounts follow the new unit settings.
        this.amountFormatter = new AmountFormatter(settings);
        this.entries.clear();
        // A null collection leaves the list empty, so only the end row shows.
        if (entries != null) {
            this.entries.addAll(entries);
        }

        // Cleared before the full refresh so later single inserts, moves and removals are notified
        // again.
        this.batchUpdating = false;
        // Batch-Update: Displayed data structure of Recyclerview was updated at once
        this.notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(this.entries != null) {
            // Skips the end row, whose holder is an EmptyViewHolder and would fail the cast below.
            if(this.entries == null || position != this.entries.size()) {
                final DrinkLogViewHolder h = (DrinkLogViewHolder) holder;
                final DrinkEntry entry = this.getEntryAt(position);

                // A null provider leads to no partner name in the title and a hidden partner icon.
                final PartnerSyncProvider partnerProvider = DrinkTypes.getProvider(entry.getFromPartnerConnection());

                if(this.isHighlighted(entry)) {
                    // Highlighted row: background color set, content GONE (8), undo button VISIBLE
                    // (0).
                    h.itemView.setBackgroundColor(-65463);
                    h.normalContent.setVisibility(8);
                    h.undoButton.setVisibility(0);
                }else {
                    // Holders are reused, so the background and every visibility are reset here to
                    // clear state left by a highlighted row.
                    h.itemView.setBackgroundResource(0);
                    h.normalContent.setVisibility(0);
                    h.undoButton.setVisibility(8);
                    // The main amount uses getAmountWithFactorOrFallback, while the factor line
                    // below shows getAmountOrFallback; both pass 0 as fallback.
                    final String formattedAmount = this.amountFormatter.format(DrinkEntry.getAmountWithFactorOrFallback(entry, this.settings, 0));
                    h.amountText.setText(formattedAmount);

                    final int factor = DrinkEntry.getHydrationFactorSafely(entry);

                    final TextView factorTextView = h.factorText;
                    final Context ctx = this.context;

                    // Factor 100 hides the line; e.g. factor 80 shows "80% ", the hydration label
                    // and the formatted amount from getAmountOrFallback.
                    if(factor == 100) {
                        factorTextView.setVisibility(8);
                    } else {
                        factorTextView.setText(factor +"% "+ctx.getString(R.string.common_hydration) + " " + amountFormatter.format(DrinkEntry.getAmountOrFallback(entry, settings, 0)));
                        factorTextView.setVisibility(0);
                    }

                    final String title = entry.getTitle();

                    // Title plus partner gives "Title (Partner)", partner alone gives the partner
                    // name, title alone gives the title, and neither hides the view.
                    if (!TextUtils.isEmpty(title) || partnerProvider != null) {
                        if (!TextUtils.isEmpty(title) && partnerProvider != null) {
                            h.titleText.setText(title + " (" + partnerProvider.getDisplayName() + ")");
                        } else if (partnerProvider != null) {
                            h.titleText.setText(partnerProvider.getDisplayName());
                        } else if (!TextUtils.isEmpty(title)) {
                            h.titleText.setText(title);
                        }
                        h.titleText.setVisibility(0);
                    } else {
                        h.titleText.setVisibility(8);
                    }

                    if (partnerProvider != null) {
                        h.partnerIcon.setImageResource(partnerProvider.getIcon24dp());
                        h.partnerIcon.setVisibility(0);
                    } else {
                        h.partnerIcon.setVisibility(8);
                    }

                    final UnitType s = this.settings;
                    final Context ctx2 = ctx;

                    final int cupThemeId = DrinkEntry.getCupThemeIdSafely(entry);
                    final int cupTypeId = DrinkEntry.getCupTypeIdSafely(entry, s);
                    final long maxAmount = DrinkEntry.getMaxAmountSafely(entry, s);
                    final long amount = DrinkEntry.getAmountOrDefault(entry, s);
                    final int color = DrinkEntry.getColorSafely(entry);
                    // Fall back to the default theme and to a cup type matching the amount
                    final int themeId = cupThemeId == -1 ? 10 : cupThemeId;
                    // With no stored cup type (-1), the type is picked from the amount by
                    // findCupTypeForAmount, which also receives the themed id for 8020.
                    final int typeId = cupTypeId == -1
                            ? CupType.findCupTypeForAmount(amount, s, cupThemeId, CupType.getThemedCupTypeId(8020, cupThemeId, 8020))
                            : cupTypeId;
                    // The drawable is built from two cup resources for the chosen theme and type,
                    // requested with the last flag false and true.
                    h.cupImage.setImageDrawable(CupDrawables.createCupDrawable(ctx2, CupDrawables.getCupResource(themeId, typeId, false), CupDrawables.getCupResource(themeId, typeId, true), s, typeId, maxAmount, amount, false, color, false));
                    CupType cupDisplay = CupCatalog.getInstance().findCupDisplay(DrinkEntry.getCupTypeIdSafely(entry, this.settings), this.settings, null);
                    // The image level comes from the catalog entry's min and max levels together
                    // with the entry's max amount and amount.
                    h.cupImage.setImageLevel(CupDrawables.getImageLevel(cupDisplay.minLevel, cupDisplay.maxLevel, DrinkEntry.getMaxAmountSafely(entry, this.settings), DrinkEntry.getAmountOrFallback(entry, this.settings, 0)));
                    // The current time is passed as the fallback argument for an entry's intake
                    // time.
                    final String and = TimeFormatter.formatTime(DrinkEntry.getIntakeTimeSafely(entry, System.currentTimeMillis()), this.use24HourFormat);
                    h.timeText.setText(and);
                }
            }
        }
    }

    public final void upsertEntry(DrinkEntry entry) {
        // Entries without an id, or whose amount reads as 0, are ignored.
        if (entry.getId() == null || DrinkEntry.getAmountOrFallback(entry, this.settings, 0) == 0L) {
            return;
        }

        int index = -1;
        // Matches by id with a linear scan, so an updated entry replaces the stored one even when
        // it is a different object.
        for (int i = 0; i < entries.size(); i++) {
            if (AmountComparator.areEqual(((DrinkEntry) entries.get(i)).getId(), entry.getId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            entries.add(entry);
        } else {
            // SortedList.updateItemAt moves the item if its sort position changed and reports that
            // through the callbacks.
            entries.updateItemAt(index, entry);
        }
    }

    public final int indexOfEntry(DrinkEntry entry) {
        // Uses SortedList's own lookup, which returns -1 (INVALID_POSITION) when the entry is
        // absent.
        return this.entries.indexOf(entry);
    }
}
