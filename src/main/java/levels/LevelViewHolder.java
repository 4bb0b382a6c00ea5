/*
 * Holds the views of one level row, which LevelAdapter fills in. On a click it looks up the Entry
 * at the holder's current position, using the adapter it reaches through its ItemListener. The
 * click proceeds only when the listener and the adapter's host are both non-null, and it reads the
 * entry value as an Integer.
 */
package levels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ItemListener;
import model.Entry;
import ui.AchievementHost;

public final class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ItemListener listener;
    public ImageView icon;
    public TextView levelLabel;
    public TextView unlockText;
    public TextView descriptionText;

    public final void onClick(View v) {
        Object item;
        ItemListener itemListener = this.listener;
        // The click does nothing unless the listener, the adapter's host and a row position are present.
        if (itemListener != null) {
            int position = getAdapterPosition();
            // A holder that is being removed reports NO_POSITION, and indexing items with it would
            // throw, so such a click stops here.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            LevelAdapter adapter = (LevelAdapter) itemListener.adapter;
            AchievementHost host = adapter.listener;
            if (host != null) {
                item = ((Entry) adapter.items.get(position)).value;
                ((Integer) item).getClass();
            }
        }
    }

    public LevelViewHolder(View itemView) {
        super(itemView);
    }
}
