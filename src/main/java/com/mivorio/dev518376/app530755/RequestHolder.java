/*
 * Keeps the last Request passed to setRequest; getRequest returns null until one is set.
 */
package com.mivorio.dev518376.app530755;

import com.bumptech.glide.request.Request;

/**
 * Holds one Glide request for a target that keeps none itself.
 */
public class RequestHolder
{
    private Request request;

    public void setRequest(Request request)
    {
        this.request = request;
    }

    public Request getRequest()
    {
        return request;
    }
}
