/*
 * Adapts ChoiceItem arrays into list rows. The base ArrayAdapter inflates layout_choice_item and
 * fills text_title from objects. getView then overwrites the title and icon of each row from the
 * separate items array at the same position.
 */
package app.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.choices.ChoiceItem;

import com.zalrano.hydrocoach.R;

public final class ChoiceAdapter
    extends ArrayAdapter {

    /**
     * Read by getView at the same position as objects. It must be at least as long as objects, or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    public final ChoiceItem[] items;

    public ChoiceAdapter(FragmentActivity activity, ChoiceItem[] objects, ChoiceItem[] items) {
        // The base class binds text_title from objects; that text is replaced in getView.
        super(activity, R.layout.layout_choice_item, R.id.text_title, objects);

        this.items = items;
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView titleTextView = view.findViewById(R.id.text_title);
        titleTextView.setText(items[position].title);

        ImageView iconImageView = view.findViewById(R.id.image_icon);
        iconImageView.setImageResource(items[position].iconResId);

        return view;
    }
}
