/*
 * Feeds a RecyclerView of level-progress rows, stored as Entry objects in items. Each entry's type
 * selects the row kind, and its value is an integer level, count or achievement id.
 * getItemViewType maps an entry to a view type, onCreateViewHolder inflates the matching layout
 * and attaches one of the adapter's listener objects, and onBindViewHolder fills the views from
 * the entry value and currentLevel. items and currentLevel are public and are read on every bind.
 * Row clicks find their way back to items and the host through the listener objects, which each
 * carry this adapter.
 */
package levels;

import com.zalrano.hydrocoach.R;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.dispatch.MultiTypeDispatcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.util.concurrent.w_2;

import actions.ActionListener;
import listeners.ItemListener;
import model.Entry;
import ui.AchievementHost;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.AchievementItem;

import java.util.ArrayList;

public final class LevelAdapter extends RecyclerView.Adapter {

    /**
     * Each listener object is built around this adapter, so a holder's click handler can reach
     * items and the host through it.
     */
    public final MultiTypeDispatcher achievementListener = new MultiTypeDispatcher(this, 17);
    /**
     * Compared on every bind with entry values and LevelData thresholds to produce the
     * remaining-level and next-level counts and the max-level text; it starts at 0.
     */
    public int currentLevel = 0;
    public final ActionListener footerListener = new ActionListener(this, 14);
    /**
     * May be null, in which case every row click returns without action.
     */
    public final AchievementHost listener;
    public final com.google.android.material.datepicker.OwnerRef levelListener = new com.google.android.material.datepicker.OwnerRef(this, 15);
    public final ItemListener detailListener = new ItemListener(this, 9);
    public final LayoutInflater inflater;
    /**
     * Raw list of Entry objects whose indices are the adapter positions that holders look up on
     * click. A null element yields view type 0 and binds nothing.
     */
    public final ArrayList items = new ArrayList();

    public LevelAdapter(Context context, AchievementHost listener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        Math.round(TypedValue.applyDimension(1, 40.0f, context.getResources().getDisplayMetrics()));
    }

    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the entry's type as the view type. A null element, or an entry whose type or value
     * is null, yields 0, which onCreateViewHolder turns into an achievement row.
     */
    public final int getItemViewType(int position) {
        Object obj = this.items.get(position);
        if (obj == null) {
            return 0;
        }
        Entry entry = (Entry) obj;
        if (entry.type == null || entry.value == null) {
            return 0;
        }
        return ((Integer) entry.type).intValue();
    }

    /**
     * The cast in each branch relies on getItemViewType having given this position the same type
     * when its holder was created. Entries with a null type or value leave the holder as it was.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = this.items.get(position);
        if (obj != null) {
            Entry entry = (Entry) obj;
            if (entry.type != null && entry.value != null) {
                int type = ((Integer) entry.type).intValue();
                int value = ((Integer) entry.value).intValue();
                Context context = holder.itemView.getContext();
                // The social row carries no per-item data; its buttons were wired when the holder
                // was created.
                if (type == 6) {
                    return;
                }
                if (type == 3) {
                    RemainingLevelsViewHolder remainingLevelsViewHolder = (RemainingLevelsViewHolder) holder;
                    remainingLevelsViewHolder.titleText.setText(R.string.level_remaining_title);
                    // With value 12 and currentLevel 10, diff is 2 and the plural string is filled
                    // with "2". A diff of exactly 1 uses the singular string instead.
                    int diff = value - this.currentLevel;
                    if (diff == 1) {
                        remainingLevelsViewHolder.countText.setText(context.getString(R.string.level_remaining_level));
                        return;
                    } else {
                        remainingLevelsViewHolder.countText.setText(context.getString(R.string.level_remaining_levels, new Object[]{String.valueOf(diff)}));
                        return;
                    }
                } else if (type == 4) {
                    AchievementViewHolder achievementViewHolder = (AchievementViewHolder) holder;
                    // An AchievementItem built from the value supplies the title and the drawable;
                    // the description shows the value itself through level_goals_format.
                    AchievementItem achievementItem = new AchievementItem((String) null, value);
                    ImageView imageView = achievementViewHolder.icon;
                    achievementViewHolder.title.setText(achievementItem.getTitle());
                    achievementViewHolder.description.setText(context.getString(R.string.level_goals_format, new Object[]{String.valueOf(value)}));
                    // Decoding a large badge can throw OutOfMemoryError. The catch then sets one
                    // of two fallback badges, chosen by the boolean from w_2.C(context).
                    try {
                        imageView.setImageResource(achievementItem.getImageDrawableRes());
                        return;
                    } catch (OutOfMemoryError e) {
                        imageView.setImageResource(w_2.C(context) ? R.drawable.ic_level_badge_fallback : R.drawable.ic_level_badge_fallback_small);
                        return;
                    }
                } else if (type == 5) {
                    LevelHeaderViewHolder levelHeaderViewHolder = (LevelHeaderViewHolder) holder;
                    levelHeaderViewHolder.levelText.setText("LEVEL " + value);
                    // Levels at or above LevelData.dividerLevel hide the divider with 4,
                    // INVISIBLE, which keeps its space; lower levels show it with 0, VISIBLE.
                    levelHeaderViewHolder.divider.setVisibility(value >= LevelData.dividerLevel ? 4 : 0);
                } else if (type == 1) {
                    LevelViewHolder levelViewHolder = (LevelViewHolder) holder;
                    levelViewHolder.levelLabel.setText("LEVEL " + value);
                    // Once currentLevel reaches LevelData.maxLevel, the row shows only the
                    // max-level texts and skips the image load and the next-level count.
                    if (this.currentLevel >= LevelData.maxLevel) {
                        levelViewHolder.unlockText.setText(R.string.level_max_title);
                        levelViewHolder.descriptionText.setText(R.string.level_max_desc);
                        return;
                    }
                    levelViewHolder.unlockText.setText(context.getString(R.string.level_goals_format, new Object[]{String.valueOf(this.currentLevel)}));
                    // The avatar loads only when a_2.q() returns a non-null Uri; otherwise the
                    // icon is not touched on this bind.
                    Uri imageUrl = android.support.v4.media.session.a_2.q();
                    if (imageUrl != null) {
                        // Automatic disk caching, a placeholder while loading, then a circle crop.
                        Glide.with(context).load(imageUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_level_avatar_placeholder).circleCrop()).into(levelViewHolder.icon);
                    }
                    // value indexes levelThresholds, so it must lie within that array. If the
                    // threshold is 20 and currentLevel is 18, the plural text shows "2"; at
                    // currentLevel 19 the singular text is used.
                    int diff2 = LevelData.levelThresholds[value] - this.currentLevel;
                    if (diff2 == 1) {
                        levelViewHolder.descriptionText.setText(context.getString(R.string.level_goal_to_next));
                    } else {
                        levelViewHolder.descriptionText.setText(context.getString(R.string.level_goals_to_next, new Object[]{String.valueOf(diff2)}));
                    }
                }
            }
        }
    }

    /**
     * Each branch inflates one layout, stores its child views on the holder and, apart from the
     * social row, sets the holder as the click listener of level_click_container, so a tap
     * anywhere in that container reaches the holder's onClick.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view2 = this.inflater.inflate(R.layout.item_level, parent, false);
            LevelViewHolder levelViewHolder = new LevelViewHolder(view2);
            levelViewHolder.listener = this.detailListener;
            View findViewById = view2.findViewById(R.id.level_click_container);
            levelViewHolder.icon = (ImageView) view2.findViewById(R.id.level_image);
            levelViewHolder.levelLabel = (TextView) view2.findViewById(R.id.level_label);
            levelViewHolder.unlockText = (TextView) view2.findViewById(R.id.title_text);
            levelViewHolder.descriptionText = (TextView) view2.findViewById(R.id.level_desc);
            findViewById.setOnClickListener(levelViewHolder);
            return levelViewHolder;
        } else if (viewType == 3) {
            View view3 = this.inflater.inflate(R.layout.item_level_remaining, parent, false);
            RemainingLevelsViewHolder remainingLevelsViewHolder = new RemainingLevelsViewHolder(view3);
            remainingLevelsViewHolder.listener = this.footerListener;
            ImageView imageView = (ImageView) view3.findViewById(R.id.level_image);
            View findViewById2 = view3.findViewById(R.id.level_click_container);
            remainingLevelsViewHolder.titleText = (TextView) view3.findViewById(R.id.title_text);
            remainingLevelsViewHolder.countText = (TextView) view3.findViewById(R.id.level_desc);
            findViewById2.setOnClickListener(remainingLevelsViewHolder);
            return remainingLevelsViewHolder;
        } else if (viewType == 5) {
            View view4 = this.inflater.inflate(R.layout.item_level_header, parent, false);
            LevelHeaderViewHolder levelHeaderViewHolder = new LevelHeaderViewHolder(view4);
            levelHeaderViewHolder.listener = this.levelListener;
            View findViewById3 = view4.findViewById(R.id.level_click_container);
            levelHeaderViewHolder.levelText = (TextView) view4.findViewById(R.id.title_text);
            levelHeaderViewHolder.divider = view4.findViewById(R.id.level_divider);
            findViewById3.setOnClickListener(levelHeaderViewHolder);
            return levelHeaderViewHolder;
        } else if (viewType == 6) {
            View view5 = this.inflater.inflate(R.layout.item_level_social, parent, false);
            SocialViewHolder socialViewHolder = new SocialViewHolder(view5);
            view5.findViewById(R.id.level_social_facebook).setOnClickListener(socialViewHolder);
            view5.findViewById(R.id.level_social_instagram).setOnClickListener(socialViewHolder);
            view5.findViewById(R.id.level_social_twitter).setOnClickListener(socialViewHolder);
            view5.findViewById(R.id.level_social_pinterest).setOnClickListener(socialViewHolder);
            view5.findViewById(R.id.level_social_tiktok).setOnClickListener(socialViewHolder);
            return socialViewHolder;
        } else {
            View view6 = this.inflater.inflate(R.layout.item_level_achievement, parent, false);
            AchievementViewHolder achievementViewHolder = new AchievementViewHolder(view6);
            achievementViewHolder.owner = this.achievementListener;
            achievementViewHolder.icon = (ImageView) view6.findViewById(R.id.level_image);
            View findViewById4 = view6.findViewById(R.id.level_click_container);
            achievementViewHolder.title = (TextView) view6.findViewById(R.id.title_text);
            achievementViewHolder.description = (TextView) view6.findViewById(R.id.level_desc);
            View layout = view6.findViewById(R.id.level_divider);
            View topM = view6.findViewById(R.id.level_divider_top);
            findViewById4.setOnClickListener(achievementViewHolder);
            return achievementViewHolder;
        }
    }
}
