/*
 * Runs the common lifecycle of the app's screens. onCreate applies a detail style when asked, sets
 * the content, shows or hides the action bar and its Up arrow from the subclass hooks, and reports
 * the screen's type and title to AnalyticsTracker. onResume posts onDelayedAdLoad once per
 * activity instance. Up in the options menu restarts the first parent class that ParentChecker
 * finds, and falls back to the default handling when none is found.
 */
package com.mivorio.dev518376.app530755;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. Each screen sets its own content view and says through the hooks
 * below whether it shows the action bar, whether it can go Up, and how it is reported.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /**
     * Set on the first onResume, so later resumes, such as returning from another screen, don't
     * post the hook again; a recreated activity starts with it false.
     */
    private boolean adLoadPosted = false;

    protected abstract void setContentView();
    protected abstract boolean isToolbarEnabled();
    protected abstract boolean isParentReachable();
    protected abstract boolean isDetailActivity();
    protected abstract boolean getHandleCustomWindowColor();
    protected abstract String getActivityTitleForAnalytics();
    protected abstract String getActivityTypeForAnalytics();
    public abstract String[] getParentClassNamesArray();

    /**
     * The style applied over the theme of a detail screen.
     */
    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called once, after the screen is first shown.
     */
    public void onDelayedAdLoad()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (isDetailActivity())
        {
            // Applied to the theme before super.onCreate, so the window and the views created
            // afterwards take the overriding attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The content is set here, so a subclass can look up its views right after super.onCreate.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is null when the theme gives no action bar, and then the toolbar
        // and Up hooks are not consulted.
        if (actionBar != null)
        {
            if (isToolbarEnabled())
            {
                actionBar.show();
            }
            else
            {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!adLoadPosted)
        {
            adLoadPosted = true;
            // Posting to the decor view runs the hook on the main thread after onResume has
            // returned, not inside it.
            getWindow().getDecorView().post(new Runnable()
            {
                public void run()
                {
                    onDelayedAdLoad();
                }
            });
        }
    }

    protected void setToolbarTitle(int resId)
    {
        setTitle(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Up button (android.R.id.home) looks for a parent; any other item goes straight
        // to the default handling.
        Class<?> parent = item.getItemId() == android.R.id.home ? ParentChecker.findParent(this) : null;
        if (parent != null)
        {
            Intent intent = new Intent(this, parent);
            // CLEAR_TOP finishes the screens above an existing parent in the task instead of
            // stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A screen can go Up when one of the classes that getParentClassNamesArray() names exists and
     * is not the screen itself.
     */
    public static class ParentChecker
    {
        public boolean isReachable(MivorioActivity activity, String style)
        {
            // style is not consulted; reachability depends only on findParent.
            return findParent(activity) != null;
        }

        static Class<?> findParent(MivorioActivity activity)
        {
            // Names are tried in array order and the first one that loads wins, and an empty array
            // gives null. The screen's own class is skipped, so a screen that lists itself still
            // finds another parent.
            for (String name : activity.getParentClassNamesArray())
            {
                try
                {
                    Class<?> cls = Class.forName(name);
                    if (cls != activity.getClass())
                    {
                        return cls;
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // Not in this build; try the next name.
                }
            }
            return null;
        }
    }
}
