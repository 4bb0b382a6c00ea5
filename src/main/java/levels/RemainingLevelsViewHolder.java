/*
 * Holds the title and count views of the remaining-levels row. Its click handler reaches
 * LevelAdapter through the ActionListener given at creation and reads the Entry at the holder's
 * current position, but only when a host is set.
 */
package levels;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import actions.ActionListener;
import model.Entry;
import ui.AchievementHost;

public final class RemainingLevelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ActionListener listener;
    public TextView titleText;
    public TextView countText;

    public final void onClick(View view) {
        Object item;
        ActionListener actionListener = this.listener;
        // The click does nothing unless the listener, the adapter's host and a row position are present.
        if (actionListener != null) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is not bound to any row, so there is no entry to read
            // and the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            LevelAdapter adapter = (LevelAdapter) actionListener.adapter;
            AchievementHost host = adapter.listener;
            if (host != null) {
                item = ((Entry) adapter.items.get(position)).value;
                ((Integer) item).getClass();
            }
        }
    }

    public RemainingLevelsViewHolder(View itemView) {
        super(itemView);
    }
}
