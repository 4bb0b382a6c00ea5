package app.binding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalrano.hydrocoach.R;

/**
 * The views of the main screen (layout activity_main) and the drawer's DrawerLayout around them.
 */
public final class MainBinding
{
    public final LinearLayout root;
    public final Toolbar toolbar;
    public final TextView titleView;
    public final FrameLayout content;
    /**
     * Set once the drawer is built around root.
     */
    public DrawerLayout drawerLayout;

    private MainBinding( LinearLayout root )
    {
        this.root = root;
        toolbar = root.findViewById( R.id.main_toolbar );
        titleView = root.findViewById( R.id.main_toolbar_title );
        content = root.findViewById( R.id.main_content );
    }

    public static MainBinding inflate( LayoutInflater inflater )
    {
        return new MainBinding( (LinearLayout) inflater.inflate( R.layout.activity_main, null, false ) );
    }
}
