/*
 * Implements Glide's Target so that a request can be tracked without showing anything. The request
 * is stored in and read back from the RequestHolder given to the constructor. Every lifecycle and
 * load callback does nothing, and sizing is not supported.
 */
package com.mivorio.dev518376.app530755;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z>
{
    private RequestHolder delegate;

    public ClearingTarget(RequestHolder delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void onDestroy()
    {
        // no-op
    }

    @Override
    public final void onStart()
    {
        // no-op
    }

    @Override
    public final void onStop()
    {
        // no-op
    }

    @Override
    public final void getSize(SizeReadyCallback callback)
    {
        // Integer.MIN_VALUE is reported for both width and height first, so the callback has
        // already been told a size when the IllegalArgumentException reaches the caller.
        callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void setRequest(Request request)
    {
        // The holder owns the request, not this target, and getRequest reads it back from the same
        // holder.
        delegate.setRequest(request);
    }

    @Override
    public final Request getRequest()
    {
        return delegate.getRequest();
    }

    @Override
    public final void onLoadCleared(Drawable drawable)
    {
        // no-op
    }

    @Override
    public final void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation)
    {
        // no-op
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable)
    {
        // no-op
    }

    @Override
    public final void onLoadStarted(Drawable placeholder)
    {
        // no-op
    }
}
