/*
 * Holds the views of one achievement row and, on a click, opens AchievementActivity for that row's
 * achievement with a shared-element transition. The click reaches the LevelAdapter through the
 * owner dispatcher's target, reads the Entry at the holder's current position, and uses the
 * adapter's host both to build the intent and to start the activity. The click does nothing when
 * the owner or the host is null.
 */
package levels;

import com.zalrano.hydrocoach.R;

import android.app.ActivityOptions;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.dispatch.MultiTypeDispatcher;

import com.zalrano.hydrocoach.ui.achievements.AchievementActivity;

import model.Entry;
import ui.AchievementHost;

public final class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MultiTypeDispatcher owner;
    public ImageView icon;
    public TextView title;
    public TextView description;

    public final void onClick(View v) {
        MultiTypeDispatcher multiTypeDispatcher = this.owner;
        if (multiTypeDispatcher != null) {
            int position = getAdapterPosition();
            // A holder that is no longer bound reports NO_POSITION, and using it as an index into
            // items would throw, so such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            LevelAdapter adapter = (LevelAdapter) multiTypeDispatcher.target;
            AchievementHost host = adapter.listener;
            if (host != null) {
                Entry entry = (Entry) adapter.items.get(position);
                // The Entry value is the achievement id sent as the achievement_id extra; a null
                // entry or value ends the click quietly.
                if (entry == null || entry.value == null) {
                    return;
                }
                int achievementId = ((Integer) entry.value).intValue();
                Intent intent = new Intent(host.getContext(), AchievementActivity.class);
                intent.putExtra("achievement_id", achievementId);
                // The image, title and description views are paired with transition names so the
                // started activity can animate matching views out of this row.
                Pair imagePair = Pair.create(v.findViewById(R.id.level_image), "achievement_image");
                Pair point = Pair.create(v.findViewById(R.id.title_text), "achievement_title");
                Pair pair = Pair.create(v.findViewById(R.id.level_desc), "achievement_desc");
                host.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(host.getActivity(), (Pair<View, String>[]) new Pair[]{imagePair, point, pair}).toBundle());
            }
        }
    }

    public AchievementViewHolder(View itemView) {
        super(itemView);
    }
}
