package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen a LevelAdapter lives in (a fragment): rows open their detail screens through it.
 */
public interface AchievementHost
{
    Context getContext();

    Activity getActivity();

    void startActivity( Intent intent, Bundle options );
}
