package app.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Root of the app's activities. Subclasses may hide the action bar and lay their root view out
 * below the system bars.
 */
public abstract class HydroActivity extends AppCompatActivity
{
    public HydroActivity()
    {
    }

    /**
     * Screens shown as a popup over other apps answer false.
     */
    public boolean shouldShowActionBar()
    {
        return true;
    }

    /**
     * Pads the view by the system bars, so that content drawn edge to edge stays readable.
     */
    public static void applyWindowInsets( View view )
    {
        ViewCompat.setOnApplyWindowInsetsListener( view, ( v, insets ) -> {
            Insets bars = insets.getInsets( WindowInsetsCompat.Type.systemBars() );
            v.setPadding( bars.left, bars.top, bars.right, bars.bottom );
            return insets;
        } );
    }

    /**
     * Runs after the subclass's onCreate, so that an action bar it set up is hidden too.
     */
    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate( savedInstanceState );
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null && !shouldShowActionBar() ) {
            actionBar.hide();
        }
    }
}
