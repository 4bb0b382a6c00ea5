package forms;

import android.widget.TextView;

/**
 * A form with one input field; a tap on the form clears the field's error (ViewClickListener 7).
 */
public abstract class InputForm
{
    public TextView input;
}
