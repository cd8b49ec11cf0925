/*
 * Static checks and display helpers for URIs: which ones belong to this app, which ones a WebView
 * loads, and how an address is shown to a person.
 */
package com.mivorio.dev518376.app530755;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public final class UriUtils
{
    /**
     * Schemes that a WebView shows itself.
     */
    private static final List<String> WEB_VIEW_SCHEMES =
            Arrays.asList("http", "https", "file", "about", "data", "javascript");

    public static boolean isAppUri(Uri uri)
    {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * The address as a person reads it, with escapes such as %20 decoded.
     */
    public static String getDisplayString(Uri uri)
    {
        return Uri.decode(uri.toString());
    }

    /**
     * Shortens a long address for a message, e.g. to its first 60 characters and an ellipsis.
     */
    public static String formatDisplayString(String text)
    {
        // A 61-character text becomes its first 60 characters plus an ellipsis; a 60-character
        // text is returned as it is.
        return text.length() > 60 ? text.substring(0, 60) + "\u2026" : text;
    }

    /**
     * tel:555-0100 gives 555-0100.
     */
    public static String getPhoneNumber(Uri uri)
    {
        return uri.getSchemeSpecificPart();
    }

    public static boolean isLoadableInWebView(Uri uri)
    {
        String scheme = uri.getScheme();
        // A relative URI has no scheme, so it is not loadable.
        return scheme != null && WEB_VIEW_SCHEMES.contains(scheme.toLowerCase());
    }
}
