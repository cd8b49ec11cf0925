/*
 * isInstalled always returns false, and launch starts the system's ACTION_SET_WALLPAPER picker
 * from the given activity.
 */
package com.mivorio.dev518376.app530755;

import android.app.Activity;
import android.content.Intent;

/**
 * A wallpaper app to fall back on where no app takes the "Set as" chooser. This build names none.
 */
public final class WallpaperFallback
{
    public static boolean isInstalled()
    {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void launch(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
