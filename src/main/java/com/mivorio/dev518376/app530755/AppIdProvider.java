/*
 * Returns the Linux user id that Android assigned to this app's package.
 */
package com.mivorio.dev518376.app530755;

import android.content.Context;

/**
 * The app's id as Android knows it: the user id that it runs under.
 */
public final class AppIdProvider
{
    public static int getId(Context context)
    {
        return context.getApplicationInfo().uid;
    }
}
