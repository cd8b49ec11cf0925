/*
 * Finds this package's launcher screens through the package manager and starts each one fully with
 * Robolectric's setup(). For each screen it records a line with the class, the title, and either
 * the grid's item count or the web view's last loaded URL. The assertions pin both how many
 * launcher screens there are and what each one shows, in the order the package manager returns
 * them.
 */
package com.mivorio.dev518376.app530755;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does: each MAIN/LAUNCHER screen of the manifest, through
 * MivorioApplication, to resumed. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void launcherScreensStartAndShowTheirContent() throws Exception
    {
        // Confirms that the manifest's Application is MivorioApplication and that its onCreate ran
        // before the test.
        assertSame(RuntimeEnvironment.getApplication(), MivorioApplication.getInstance());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(MivorioApplication.getInstance().getPackageName());
        List<String> shown = new ArrayList<String>();
        for (ResolveInfo info : MivorioApplication.getInstance().getPackageManager().queryIntentActivities(launcher, 0))
        {
            // The launcher intent is copied and given the exact class, so each screen is started
            // the way the launcher would start it.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(MivorioApplication.getInstance(), info.activityInfo.name)).setup().get();
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
            WebView web = (WebView) activity.findViewById(R.id.webView1);
            // A screen without the grid is taken to be the web screen, and its page is read from
            // the web view's shadow.
            String line = activity.getClass().getSimpleName() + ": \"" + activity.getTitle() + "\", "
                    + (grid != null ? grid.getAdapter().getItemCount() + " photos in the grid"
                                    : "page " + shadowOf(web).getLastLoadedUrl());
            System.out.println(line);
            shown.add(line);
        }
        assertEquals(2, shown.size());
        assertEquals("Gallery73102: \"Photos\", 4 photos in the grid", shown.get(0));
        assertEquals("Website646111: \"Website\", page file:///android_asset/Website646111/index.html", shown.get(1));
    }
}
