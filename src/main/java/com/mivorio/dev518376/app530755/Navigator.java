/*
 * Starts the given intent from the given context, with no changes.
 */
package com.mivorio.dev518376.app530755;

import android.content.Context;
import android.content.Intent;

public final class Navigator
{
    public static void launch(Context context, Intent intent)
    {
        context.startActivity(intent);
    }
}
