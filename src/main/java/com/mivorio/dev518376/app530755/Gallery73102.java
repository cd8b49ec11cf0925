/*
 * Shows a grid of bundled photo assets as thumbnails and lets the user open a photo, set it as
 * wallpaper or share it from a long-press menu. onCreate sizes the grid columns from the display
 * and attaches ThumbnailAdapter, whose view holders report taps through IntCallback.onSelected and
 * build the context menu whose group ids onContextItemSelected dispatches on. Setting a wallpaper
 * first checks or requests storage-write permission, keeping the position in pendingPosition for
 * onRequestPermissionsResult. It then either offers an exported copy in the Pictures folder to a
 * "Set as" chooser or streams the asset straight into WallpaperManager. The wallpaperPending flag
 * is shared by the direct setters and WallpaperChangeReceiver, which shows a success toast only
 * for changes this activity started.
 */
package com.mivorio.dev518376.app530755;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery73102 extends MivorioActivity implements IntCallback {

    /**
     * Chosen in onCreate from layoutMode and kept so the recycler's manager stays reachable from
     * subclasses.
     */
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
	/**
	 * -1 means no theme chosen yet; onCreate asks ThemeHelper only while it is still -1.
	 */
	int themeId = -1;

    /**
     * Static and fixed when the class loads; the static view holder also reads it to decide
     * whether a context menu is attached and whether the wallpaper entry appears.
     */
    private static boolean wallpaperEnabled = ! AppFeatures.isWallpaperDisabled();
    /**
     * Never changed here, so the share entry and its handling are always active.
     */
    private static boolean shareEnabled = true;
    private int lastIndex = -1;
    /**
     * True from just before a direct WallpaperManager write until the receiver shows its toast or
     * the write fails; the chooser path never sets it, so changes made by another app give no
     * toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws or the receiver leaks.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Pixel width of one grid column, worked out in onCreate and passed to the adapter as the
	 * square thumbnail size.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list
     * with no decoration.
     */
    private int layoutMode = 1;
    protected RecyclerView recyclerView;
    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    // Save a copy of the photo to the Pictures folder
    private Uri exportPhoto(int position, boolean forWallpaper) {
        String assetPath = getAssetPath(position);

        if (assetPath != "") {
            final File outputFile;
            final Uri sourceUri = Uri.parse(assetPath);

            if (sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot: a last segment of "beach.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    // Non-wallpaper exports keep the asset's own file name.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                // Export to standard Pictures folder
                File directory;
                // API 8 introduced the getExternalStoragePublicDirectory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From API 8 the platform's public Pictures directory is used; older systems
                    // build the same path under external storage by hand.
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dubstep Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Dubstep Wallpapers");
                }
                // Created on first use so uniqueFileName and the copy have a parent directory to
                // write into.
                if (!directory.exists())
                    directory.mkdirs();
                String outputPath = directory.getAbsolutePath();
                if (outputPath != null)
                    outputPath = uniqueFileName(outputPath, fileName, extension);
                final Uri outputUri;
                if (outputPath != null) {
                    outputUri = Uri.parse(outputPath);
                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    } else
                        outputFile = null;
                } else {
                    outputUri = null;
                    outputFile = null;
                }
                // Copy the asset to output
                if (outputFile != null) {
                    try {
                        // If the copy throws, the failure is logged and a partial copy deleted. The
                        // target URI is still returned below, and the media lookup finds no file.
                        copyAsset(getResources().getAssets().openFd(assetPath), outputFile);

                        // Trigger media scanner
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    /**
     * Look up the media record for the file and, if there is none, create a new one
     * <p/>
     * <p>This is useful for "Set as" actions.
     *
     * @param context A context
     * @param file    The file
     * @return The URI
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        // Matches the DATA column exactly against the absolute path and builds the URI from the
        // first row's _ID, so an id of 42 yields the external images URI ending in "/42".
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both the found and not-found paths before anything else
            // runs.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        }
        if (cursor != null)
            cursor.close();
        // A record holding only the path is inserted when the file is on disk; when it is missing
        // null is returned and setPictureAs offers nothing.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }


    /**
     * Given a directory and a name come up with a file name
     * that is not already used e.g. by appending a number
     *
     * @param directory The directory
     * @param baseName  The base name
     * @param extension The file extension
     * @return A file name that is unique
     */
    private static String uniqueFileName(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        int i = 0;
        File file = new File(directory, fileName);
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        // The result is a file URI string rather than a bare path; exportPhoto parses it back.
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copy an asset to a file
     *
     * @param srcFd  The input data from an asset
     * @param target The target of the copy
     * @throws IOException If reading, writing or closing fails
     */
    private static void copyAsset(AssetFileDescriptor srcFd, File target) throws IOException {
        // Copies through an 8 KB buffer until read returns -1; every IOException is printed and
        // rethrown so exportPhoto can delete the partial file.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(srcFd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(target));
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last bytes, so a failure here is also
            // rethrown as a failed copy.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    public String[] getParentClassNamesArray() {
        // Reads the class names from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    public void onDelayedAdLoad() {
        // The base hook runs first, then the same content banner load that ends onCreate.
        super.onDelayedAdLoad();
        AdBanner.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * This hook and the ones below give the base activity fixed answers: no custom window colour,
     * not a detail screen, toolbar on, and fixed analytics labels.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73102_activity_title);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Set to 2 before any permission request; onRequestPermissionsResult matches the literal 2, so
     * the two must agree.
     */
    int permissionRequestCode;
    /**
     * Holds the tapped position while the asynchronous permission request is pending.
     */
    private int pendingPosition;

	// Get the asset path or return an empty string when the entry is empty
    private String getAssetPath(int position) {
        // Indexes photo_files with the same position the adapter uses for photo_index_files, so
        // each entry maps to the thumbnail in the same slot.
        String[] files = getResources().getStringArray(R.array.Gallery73102_photo_files);
        String photoFile = files[position];
        if ("".equals(photoFile)) {
            // Not a photo
            return "";
        }

        // Builds a path relative to the assets root, e.g. "beach.jpg" becomes
        // "Gallery73102/gallery_0/beach.jpg".
        return "Gallery73102/gallery_0/" + photoFile;
    }

    /**
     * Callers reach this only after the storage-write permission is granted, because the chooser
     * path writes an exported copy to external storage.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled)
            // Wallpaper is disabled in this build
            return;

        // Use "Set picture as" where it is supported on this system
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isInstalled()) {
            setPictureAs(position);  // Use setPictureAs
            return;
        }
        String assetPath = getAssetPath(position);

        if (assetPath != "") {
            InputStream file = null;
            try {
                // Raised before setStream so the change broadcast that follows finds it; reset in
                // the catch so a failed attempt cannot make a later, unrelated change show a
                // toast.
                wallpaperPending = true;
                file = getResources().getAssets().open(assetPath);
                WallpaperManager manager = WallpaperManager.getInstance(this);
                try {
                    manager.setStream(file);
                } finally {
                    // The asset stream is closed even when setStream throws; an IOException from
                    // either step reaches the catch below.
                    file.close();
                }
                // Events are tracked only after setStream returns without an exception.
                AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", assetPath);
                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");

            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    private void setPictureAs(int position) {
        if (!wallpaperEnabled)
            // Wallpaper is disabled in this build
            return;

        // Exports a "wallpaper" copy, looks up or creates its media record and offers it through
        // an ACTION_ATTACH_DATA chooser so the user picks the app that applies it.
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri outputUri = exportPhoto(position, true);
            final File file = new File(outputUri.getPath());
            final Uri mediaUri = findOrInsertMediaUri(this, file);

            if (mediaUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the chosen app open the media URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser start as its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Tracked before startActivity, so the events are recorded even if no app can
                // handle the intent.
                AnalyticsTracker.trackLabeledEvent("Photo", "Set picture as", assetPath);
                AnalyticsTracker.trackEvent("Photo", "Set picture as");
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // With no app for the chooser, WallpaperFallback is launched if installed;
                    // otherwise the asset is streamed directly, the same way as in setAsWallpaper.
                    if (WallpaperFallback.isInstalled()) {
                        WallpaperFallback.launch(this);
                        return;
                    }

                    // Set the wallpaper directly instead
                    try {
                        try {
                            wallpaperPending = true;
                            InputStream stream = getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(stream);
                            } finally {
                                stream.close();
                            }
                                        AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", assetPath);
                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                        } catch (IOException ioe) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (NullPointerException npe) {
                    }
                    return;
                }
            }
        }
    }


    public Gallery73102() {
        super();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register wallpaper receiver
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered before the views are built so a change started right away is
        // still seen.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);
        setToolbarTitle(R.string.Gallery73102_activity_title);

        // Without a recycler view only the ad banner is loaded.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Starts from a third of the shorter side. For 1920x1080 that is min(640, 360) = 360,
            // 1920 / 360 = 5 with a remainder, so the count becomes 6 and the width is recomputed
            // as 1920 / 6 = 320; on 1080x1920 it stays 3 columns of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / columnWidth;
            // Rounding the count up means the recomputed width never exceeds the first estimate
            // and the columns fill the whole width.
            if (((double) columnCount) < ((double) display.getWidth()) / (double) columnWidth) {
                columnCount++;
            }

            // Recompute column width
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new ThumbnailAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        AdBanner.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        super.onDestroy();

        // Unregister wallpaper receiver
        unregisterReceiver(wallpaperReceiver);
    }

    protected void setContentView() {
        // onCreate looks up R.id.recycler and R.id.contentAdLayout after super.onCreate.
        setContentView(R.layout.photo_index_main);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the adapter position set in onCreateContextMenu; -1, the position of a
        // holder no longer bound, goes to the base class.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids mirror onCreateContextMenu: 1 is wallpaper and 3 is share; 2 is consumed
        // without action and any other group goes to the base class.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Code and position are stored before branching, so any path that ends in a
                    // permission request can resume in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    // Media writer permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Got permission
                        setAsWallpaper(position);

                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Show rationale
                        final String permissionRationaleMessage = getString(R.string.file_save_permission_request);
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK triggers the request; Cancel closes the dialog and
                                // nothing more happens.
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                    ActivityCompat.requestPermissions(Gallery73102.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(permissionRationaleMessage)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .create().show();

                    } else {
                        // Request permission
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                }
                break;

            case 2:
                // Nothing to do here
		    break;

            case 3:
                if (shareEnabled) {
                    Intent intent = shareEnabled ? getShareIntent(position) : null;
                    // A null intent, from an empty photo entry, is skipped.
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Handled groups return true, including group 1 when wallpaper is disabled.
        return true;
    }

    private Intent getShareIntent(int position) {
        // Shares through a content URI made of the app's provider authority plus the asset path.
        // The type is always image/jpeg, whatever the file's extension.
        final String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.mivorio.dev518376.app530755.provider.FileAssetProvider/" + assetPath));
            return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Requests are made only for WRITE_EXTERNAL_STORAGE, so only the first result is checked; on
     * denial nothing happens and the stored position is left in place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 2) {
            // Received permission result for media writing permission
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsWallpaper(pendingPosition);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onSelected(int position) {
        // The detail activity is loaded by name; if the class is absent the tap is ignored.
        try {
            Class<?> cls = Class.forName("com.mivorio.dev518376.app530755.Gallery73102_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP reuses an existing instance in the back stack; "index_position" passes the
            // tapped position.
            intent.putExtra("index_position", position);
            Navigator.launch(this, intent);
	    } catch (ClassNotFoundException e) { };
	}

    /**
     * An inner class so it can read and clear the activity's wallpaperPending flag.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {

            // Fires for every wallpaper change but shows a toast only when this activity set the
            // flag, and clears it so each request gives at most one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so it depends on the activity only through the IntCallback and context given to its
     * constructor.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
	    private BitmapLoader imageLoader = null;
	    private IntCallback clickListener;
	    private int thumbSize;

        private final LayoutInflater inflater;
        Resources resources;
		/**
		 * Thumbnails come from photo_index_files while actions use photo_files at the same
		 * position.
		 */
		int thumbnailResId = R.array.Gallery73102_photo_index_files;
        public ThumbnailAdapter(Context context, int thumbSize, IntCallback listener) {
            inflater = LayoutInflater.from(context);
			imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(thumbnailResId);
            this.thumbSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // Counts every entry in the thumbnail array, empty ones included.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // get the reference of item view's
            ThumbnailViewHolder slideHolder = (ThumbnailViewHolder) holder;
            if (slideHolder != null) {
                if (slideHolder.thumbnail != null) {
                    // The key uses the same folder prefix as getAssetPath.
                    String imageFile = photoFiles[position];
                    String imageKey;

                    imageKey = "Gallery73102/gallery_0/" + imageFile;

                    ImageRequest imageRequest = new ImageRequest(slideHolder.thumbnail, imageKey);
                    // The tag holds the key while loading and is cleared only when loadDrawable
                    // returns a drawable at once; on null the tag and imageRequest are left to
                    // finish the view.
                    slideHolder.thumbnail.setTag(imageKey);
                    BitmapDrawable drawable = imageLoader.loadDrawable(imageKey, imageRequest);
                    if (drawable != null) {
                        slideHolder.thumbnail.setImageDrawable(drawable);
                        slideHolder.thumbnail.setTag(null);
                    }
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemLayoutView;
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(itemLayoutView, thumbSize, clickListener);
        }

        /**
         * ViewHolder class
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

	        private IntCallback listener;
	        ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView, int thumbSize, IntCallback listener) {
		        super(itemView);
		        this.listener = listener;
                itemView.setOnClickListener(this);
                // A context menu is attached only when at least one of its two actions is enabled.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
	                // Each thumbnail is a thumbSize square, the column width from onCreate.
	                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
	            // The adapter position is passed to the listener unchecked.
	            int position = getAdapterPosition();
	            listener.onSelected(position);
	        }
        }

		@Override
		public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

			// The position becomes the menu item id and the group id selects the action, which
			// onContextItemSelected decodes.
			final int position = getAdapterPosition();
			menu.setHeaderTitle(R.string.photo_context_menu_title);

			if (wallpaperEnabled)
				menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
			if (shareEnabled)
				menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
    }
}
}
