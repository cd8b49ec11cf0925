/*
 * Serves files bundled in the app's assets through a read-only content provider. onCreate caches
 * the AssetManager that query, openAssetFile and openTypedAssetFile depend on. Each of these three
 * turns the URI path, minus its leading slash, into an asset name. query describes that asset in a
 * one-row cursor, and the two open methods hand back its descriptor or throw
 * FileNotFoundException. The insert, update and delete methods change nothing.
 */
package com.mivorio.dev518376.app530755;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager = null; // Used to access asset files
    @Override
    public boolean onCreate() {
        // Stays null until the system calls onCreate, so every lookup below relies on that call
        // having happened first.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Asset reads go through openAssetFile, which is overridden below and never calls this
        // method.
        return null;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Since this is a read-only ContentProvider, we can return 0 since we can't update anything.
        return 0;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long filesize = 0;
        // Drops the leading slash, so a URI with path "/images/a.jpg" looks up the asset
        // "images/a.jpg".
        String resourceName = uri.getPath().substring(1);
        if (resourceName != null) {
            try {
                // openFd fails for assets stored compressed, and filesize then stays 0.
                AssetFileDescriptor afd = assetManager.openFd(resourceName);
                if (afd != null) {
                    filesize = afd.getLength();
                    // Only the length is needed here, so the descriptor is closed right away.
                    afd.close();
                }
            } catch (IOException e) {
                // Size stays unknown; the size column is left out below.
            }
        }
        final String[] columnNames;
        // A size of 0 means either the lookup failed or the asset is empty, and both cases get the
        // three-column layout without SIZE.
        if (filesize == 0) {
            columnNames = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else {
            columnNames = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);

        // Create a row for this file
        final Object[] row;
        if (filesize == 0) {
            // Values follow the column order above, and the last path segment fills both the
            // display name and the data column, e.g. "a.jpg" for "/images/a.jpg".
            row = new Object[]{ uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() };
        } else {
            // The size goes in second, as a long, to line up with the four-column layout.
            row = new Object[]{ uri.getLastPathSegment(), filesize, "image/jpeg", uri.getLastPathSegment() };
        }
        matrixCursor.addRow(row);

        // Return the result.
        return matrixCursor;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Since this is a read-only ContentProvider, we can return null.
        return null;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Since this is a read-only ContentProvider, we can return 0 since we can't delete anything.
        return 0;
    }
    @Override
    public String getType(Uri uri) {
        // All assets are reported as JPEG images.
        return "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String resourceName = uri.getPath().substring(1);
        if (resourceName != null) {
            try {
                // The caller receives an open descriptor and must close it.
                return assetManager.openFd(resourceName);
            } catch (IOException e) {
                // The override may only throw FileNotFoundException, so the IOException is
                // rewrapped with a readable message.
                throw new FileNotFoundException(buildOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are ignored, so this resolves the same asset exactly as
        // openAssetFile does.
        String resourceName = uri.getPath().substring(1);
        if (resourceName != null) {
            try {
                return assetManager.openFd(resourceName);
            } catch (IOException e) {
                throw new FileNotFoundException(buildOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    private static String buildOpenErrorMessage(Uri uri) {
        // Formats the string resource with the URI as its argument, using the application instance
        // rather than the provider's own context.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
