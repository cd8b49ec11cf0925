package com.mivorio.dev518376.app530755;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Target that only keeps its request, through the RequestHolder. Every load, resource and
 * lifecycle callback is ignored, so nothing is ever displayed.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z>
{
    private RequestHolder delegate;

    public ClearingTarget(RequestHolder delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void e_()
    {
        // no-op
    }

    @Override
    public final void b()
    {
        // no-op
    }

    @Override
    public final void c()
    {
        // no-op
    }

    @Override
    public final void a(com.bumptech.glide.f.b.g cb)
    {
        // Reports a size to the callback and then always throws, so this target cannot be used
        // where a size is requested.
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void a(b_2 request)
    {
        // The request is stored in and read from the delegate, so the target itself holds no
        // request state.
        delegate.setRequest(request);
    }

    @Override
    public final b_2 a()
    {
        return delegate.getRequest();
    }

    @Override
    public final void a(Drawable drawable)
    {
        // no-op
    }

    @Override
    public final void a(Z resource, com.bumptech.glide.f.a.c<? super Z> tc)
    {
        // no-op
    }

    @Override
    public final void a(Exception e, Drawable err)
    {
        // no-op
    }

    @Override
    public final void b(Drawable placeholder)
    {
        // no-op
    }
}
