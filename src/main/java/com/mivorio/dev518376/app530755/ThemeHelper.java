/*
 * Looks up the calling Activity's theme through the package manager. The context must be an
 * Activity, because it is cast to one.
 */
package com.mivorio.dev518376.app530755;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeHelper
{
    /**
     * The resource id of the screen's theme, or of the app's where the screen sets none.
     */
    public static int getThemeId(Context context)
    {
        try
        {
            return context.getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Reached when the component isn't registered, in which case the app-level theme is
            // used instead.
            return context.getApplicationInfo().theme;
        }
    }
}
