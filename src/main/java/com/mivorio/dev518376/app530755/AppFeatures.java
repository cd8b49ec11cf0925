package com.mivorio.dev518376.app530755;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Build settings, and the intents that open links outside the web screen.
 */
public final class AppFeatures
{
    public static boolean isWallpaperDisabled()
    {
        return false;
    }

    public static void openUrl(Context context, String url)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The intent that writes a message to an sms: or smsto: address.
     */
    public static Intent createIntent(Uri uri, String scheme)
    {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * mivorio://Name/page starts this app's screen Name, handing it "/page" when there is one.
     * Returns false when the app has no screen of that name.
     */
    public static boolean handleUri(Activity activity, Uri uri)
    {
        ComponentName screen = new ComponentName(activity, activity.getPackageName() + "." + uri.getHost());
        try
        {
            // The result is not needed. The call only has to succeed, because getActivityInfo
            // throws NameNotFoundException when the manifest declares no such class.
            activity.getPackageManager().getActivityInfo(screen, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        Intent intent = new Intent().setComponent(screen);
        String page = uri.getPath();
        if (page != null && !page.equals(""))
        {
            intent.putExtra("com.mivorio.dev518376.app530755.NAVIGATION_PAGE", page);
        }
        activity.startActivity(intent);
        return true;
    }
}
