package com.mivorio.dev518376.app530755;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner: it shows one plain placeholder banner in the layout, and
 * loads no ad.
 */
public final class AdBanner
{
    private static final String TAG = "AdBanner";

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement)
    {
        if (layout == null || layout.findViewWithTag(TAG) != null)
        {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setTag(TAG);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
