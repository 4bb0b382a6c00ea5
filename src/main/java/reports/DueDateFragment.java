package reports;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;

/**
 * A screen over a date range (start and end date shown in two fields); refresh() shows the range
 * anew. Its range spinner fills empty dates with the last four weeks (SpinnerSelectionListener 2).
 */
public abstract class DueDateFragment extends Fragment
{
    public TextView startDateText;
    public TextView endDateText;
    public DateTime startDate;
    public DateTime endDate;

    public abstract void refresh();
}
