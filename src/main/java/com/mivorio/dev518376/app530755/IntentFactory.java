/*
 * Builds a tel: URI from a phone number. rewriteUri and toExternalUri hand back the uri they get
 * unchanged, and no int argument is read.
 */
package com.mivorio.dev518376.app530755;

import android.net.Uri;

/**
 * Builds the URI handed to an outside app. The int arguments are opaque values that the
 * callers pass; they are not decoded here.
 */
public final class IntentFactory
{
    public static Uri buildTelUri(String number, int value)
    {
        return Uri.fromParts("tel", number, null);
    }

    public static Uri rewriteUri(Uri uri, int value)
    {
        return uri;
    }

    public static Uri toExternalUri(Uri uri)
    {
        return uri;
    }
}
