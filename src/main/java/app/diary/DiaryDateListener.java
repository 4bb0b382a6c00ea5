package app.diary;

import app.runtime.Listener;
import com.google.firebase.auth.FirebaseUser;

/**
 * The diary as a listener of the loaded data (AppConfig): the first load and a reload show the
 * requested day, a changed node goes to the current day page.
 */
public interface DiaryDateListener extends Listener
{
    void reloadDay();

    void onDateChanged();

    void onDataChanged( P5.c_2 snapshot );

    @Override
    default void onComplete()
    {
        reloadDay();
    }

    @Override
    default void onReset()
    {
        onDateChanged();
    }

    @Override
    default void onMessage( P5.c_2 snapshot )
    {
        onDataChanged( snapshot );
    }

    @Override
    default void onChange( FirebaseUser user )
    {
    }

    @Override
    default void onDataUpdate( FirebaseUser user )
    {
    }
}
