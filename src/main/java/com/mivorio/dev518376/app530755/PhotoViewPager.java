/*
 * A ViewPager with a package-visible cachedView field for a page view; the class itself only
 * passes its constructor arguments on.
 */
package com.mivorio.dev518376.app530755;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screen's pager. cachedView is a page view held for the current page; the screen
 * drops it when the page changes.
 */
public class PhotoViewPager extends ViewPager
{
    View cachedView;

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
