package com.mivorio.dev518376.app530755;

import android.util.Log;

/**
 * Stand-in for the analytics service: it logs each event and sends nothing.
 */
public final class AnalyticsTracker
{
    private static final String TAG = "AnalyticsTracker";

    public static void trackEvent(String category, String action)
    {
        Log.i(TAG, category + " / " + action);
    }

    public static void trackLabeledEvent(String category, String action, String label)
    {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
