/*
 * Delivers a decoded drawable to an ImageView only while the view's tag still equals this
 * request's key, then clears the tag to mark the view as served.
 */
package com.mivorio.dev518376.app530755;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A pending load of the drawable for key into an ImageView. The view's tag holds the key it waits
 * for; a view that was bound to another key meanwhile is left alone.
 */
public class ImageRequest
{
    private final ImageView view;
    private final String key;

    public ImageRequest(ImageView view, String key)
    {
        this.view = view;
        this.key = key;
    }

    public void onLoaded(BitmapDrawable drawable)
    {
        // A cleared tag never matches, so a late load can't replace a drawable already shown from
        // the cache.
        if (key.equals(view.getTag()))
        {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
