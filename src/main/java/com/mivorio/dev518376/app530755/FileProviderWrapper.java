/*
 * Adds nothing to the support library FileProvider, so every behavior is inherited unchanged.
 */
package com.mivorio.dev518376.app530755;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
