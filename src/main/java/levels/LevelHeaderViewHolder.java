package levels;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Entry;
import ui.AchievementHost;

/**
 * Level header row. Its click handler reaches the adapter through the owner of its listener.
 */
public final class LevelHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public com.google.android.material.datepicker.OwnerRef listener;
    public TextView levelText;
    public View divider;

    public final void onClick(View v) {
        Object item;
        com.google.android.material.datepicker.OwnerRef clickListener = this.listener;
        // The click does nothing unless the listener, the adapter's host and a row position are present.
        if (clickListener != null) {
            int positon = getAdapterPosition();
            if (positon == RecyclerView.NO_POSITION) {
                return;
            }
            LevelAdapter adapter = (LevelAdapter) clickListener.owner;
            AchievementHost host = adapter.listener;
            if (host != null) {
                // The entry value must be an Integer: a different class throws ClassCastException,
                // and null throws NullPointerException at getClass.
                item = ((Entry) adapter.items.get(positon)).value;
                ((Integer) item).getClass();
            }
        }
    }

    public LevelHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
