package app.intake.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalrano.hydrocoach.R;

/**
 * The rows of the translator thank-you list: one per translation (R.array.translators).
 */
public final class TranslatorAdapter extends ArrayAdapter<CharSequence>
{
    public TranslatorAdapter( Context context )
    {
        super( context, android.R.layout.simple_list_item_1, context.getResources().getTextArray( R.array.translators ) );
    }
}
