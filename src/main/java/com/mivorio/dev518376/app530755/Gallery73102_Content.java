/*
 * Shows bundled photo assets in a swipeable pager and lets the user share a photo or set it as
 * wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the photo file array
 * and keeps weak references to them, so the captions toggle can reach every live page. Sharing
 * copies the asset into the app's files directory and sends it through a provider URI. Setting a
 * wallpaper first obtains storage permission (request code 2), then either streams the asset into
 * WallpaperManager or exports it to the public Pictures folder and offers an ATTACH_DATA chooser.
 * wallpaperPending is set before a direct set, so the WALLPAPER_CHANGED receiver (registered in
 * onCreate, unregistered in onDestroy) shows one success toast.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery73102_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Static, so every instance of this activity shares one checker; only isParentReachable uses it.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  PhotoPagerAdapter pagerAdapter;
  int selectedIndex = -1;
  PhotoViewPager viewPager;
  /**
   * Set to 2 in setWallpaperWithPermission; onRequestPermissionsResult matches that same value in
   * its case 2.
   */
  private int permissionRequestCode;
  private boolean scrollToSavedIndex = true;
  /**
   * Read once, when the instance is created; it gates the context menu, the options menu and both
   * wallpaper paths.
   */
  private boolean wallpaperEnabled = !AppFeatures.isWallpaperDisabled();
  private boolean shareEnabled = true;

  private boolean captionsEnabled = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * True from just before WallpaperManager.setStream until the receiver toasts or the set fails,
   * so unrelated wallpaper changes stay silent.
   */
  private boolean wallpaperPending = false;

  /**
   * Starts from captionsEnabled, may be replaced by saved state, and is handed to each fragment
   * that getItem creates.
   */
  private boolean captionsShown = captionsEnabled;
  private BitmapLoader imageLoader = null;

  private Uri exportPhotoToPictures(int position, boolean forWallpaper)
  {
      Uri uri;
      String filePath = getPhotoAssetPath(position);
      File outputFile;

      uri = null;
      if (filePath != "") {
          uri = Uri.parse(filePath);

          if (uri != null) {

              String fileName = uri.getLastPathSegment();
              // The extension is taken from the last dot, so "a.b.jpg" yields ".jpg", and that
              // extension is kept when the base name is replaced.
              String fileExtension = fileName.substring(fileName.lastIndexOf("."));
              if (forWallpaper) {
                  if (fileName != null && !"".equals(fileName)) {
                      fileExtension = fileName.substring(fileName.lastIndexOf("."));
                      fileName = "wallpaper";
                  } else {
                      fileName = "wallpaper";
                      fileExtension = ".jpg";
                  }
              } else {
                  if (fileName == null || "".equals(fileName)) {
                      fileName = "image";
                      fileExtension = ".jpg";
                  }
              }
              String directoryPath = null;
              File directory;

              // From Froyo on, the public Pictures directory API is used; older builds build the
              // same folder path from the external storage root.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                  directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dubstep Wallpapers");
              } else {
                  directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dubstep Wallpapers");
              }
              // Creates any missing parent folders, so the later FileOutputStream has a directory
              // to write into.
              if (!directory.exists()) {
                  directory.mkdirs();
              }

              directoryPath = directory.getAbsolutePath();
              if (directoryPath != null) {
                  directoryPath = Gallery73102_Content.uniqueFileUrl(directoryPath, fileName, fileExtension);
              }
              outputFile = null;
              if (directoryPath != null) {
                  uri = Uri.parse(directoryPath);

                  if (uri != null) {
                      outputFile = new File(uri.getPath());
                  }
              } else {
                  uri = null;
              }
              if (outputFile != null) {
                  try {
                      AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(filePath);
                      Gallery73102_Content.copyAssetToFile(assetFileDescriptor, outputFile);
                      // Asks the media scanner to index the new file, so a MediaStore row for it
                      // can appear for getMediaUriForFile.
                      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                  } catch (IOException e) {
                      e.printStackTrace();
                      // A partial copy is deleted, so getMediaUriForFile finds no file to offer.
                      outputFile.delete();
                  }

              }
          }
      }
      return uri;

  }

    /**
     * Streams the asset into targetFile in 8 KB chunks until read returns -1, then closes both
     * streams in finally. An IOException is rethrown so that the caller can delete the partial
     * file. An exception from close replaces any earlier one.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
        InputStream assetInputStream = null;
        OutputStream targetFileOutputStream = null;
        byte[] buffer = new byte[8192];
        try {
            assetInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            targetFileOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while (true) {
                int bytesRead = assetInputStream.read(buffer);

                if (bytesRead == -1) {
                    break;
                }
                targetFileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
                if (targetFileOutputStream != null) {
                    targetFileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

  /**
   * Finds the MediaStore image row whose DATA column equals the file's absolute path; for a row
   * with id 42 it returns the external images URI with "/42" appended. If there is no row and the
   * file exists, it inserts one with that path and returns the insert URI. Otherwise, for example
   * after a failed copy deleted the file, it returns null.
   */
  private static Uri getMediaUriForFile(Context context, File file)
  {
      String path = file.getAbsolutePath();
      Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] { MediaStore.MediaColumns._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
      if (cursor != null && cursor.moveToFirst()) {
          int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
          cursor.close();
          return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
      } else {
          if (cursor != null) {
              cursor.close();
          }
          if (file.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, path);
              return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
      }
      return null;
  }

  private static String uniqueFileUrl(String path, String fileNameBase, String extension){
      String fileName = fileNameBase + extension;
      File dirFile = new File(path, fileName);
      int index = 0;

      while (dirFile.exists()) {
          index++;
          fileName = fileNameBase + index + extension;
          dirFile = new File(path, fileName);
      }
      return "file://" +  path + File.separator + fileName;
  }

    /**
     * With WRITE_EXTERNAL_STORAGE already granted, this sets the current page as wallpaper at
     * once. Otherwise it requests the permission, first showing a rationale dialog if the platform
     * asks for one. The grant reaches onRequestPermissionsResult, which uses the page current at
     * that moment.
     */
    private void setWallpaperWithPermission() {
        // Must equal the case label in onRequestPermissionsResult, or a grant would never reach
        // setAsWallpaper.
        permissionRequestCode = 2;
        int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why we need to write to storage

                showPermissionRationale( getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and Cancel share this listener, so only the positive button
                                // requests the permission; Cancel leaves nothing pending.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // After the user sees the explanation, try again to request the permission
                                    ActivityCompat.requestPermissions(Gallery73102_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

  /**
   * The range check drops position + 1 past the last page, which onPageScrolled passes.
   * instantiateItem returns the existing fragment or creates one through getItem, and it records
   * the weak reference.
   */
  private void updatePhotoFragment(int position, boolean captionState, boolean toggleCaption) {
      if (position >= 0 && position < pagerAdapter.getCount()) {
          PhotoViewerFragment foundFrag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
          if (foundFrag != null) {
              foundFrag.updateCaption(captionState, toggleCaption);
          }
      }
  }

    /**
     * The same listener handles both buttons, so the listener must tell them apart by the which
     * argument.
     */
    private void showPermissionRationale(String text, DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }
  /**
   * Copies the asset to the files directory under the current millisecond time plus the asset's
   * extension; a .png asset becomes <millis>.png. It then returns a SEND intent carrying the
   * provider URI (authority: package name + ".provider") with read access granted. It returns null
   * when sharing is off, when the position has no asset, or when the copy or URI step throws.
   */
  private Intent buildShareIntent(int position)
  {
      Intent intent = null;
      if (this.shareEnabled)
      {
          intent = new Intent(Intent.ACTION_SEND);
          intent.setType("image/*");
          String photoFilePath = getPhotoAssetPath(position);
          if (photoFilePath != "") {
              String fileExtension = photoFilePath.substring(photoFilePath.lastIndexOf("."));
              String uniqueFileName = System.currentTimeMillis() + fileExtension;
              File shareFile = new File(getFilesDir(), uniqueFileName);
              InputStream inputStream = null;
              FileOutputStream fileOutputStream = null;
              try
              {
                  inputStream = getAssets().open(photoFilePath);

                  byte[] buffer = new byte[1024];
                  fileOutputStream = new FileOutputStream(shareFile);
                  while (true)
                  {
                      int bytesRead = inputStream.read(buffer, 0, 1024);
                      // read returns -1 at end of stream, so the <= 0 test ends the loop there.
                      if (bytesRead <= 0) {
                          break;
                      }
                      fileOutputStream.write(buffer, 0, bytesRead);
                  }
                  // Both streams are closed before the URI is handed out, so the receiving app
                  // sees the complete file.
                  fileOutputStream.close();
                  inputStream.close();

                  Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                          getPackageName() + ".provider", shareFile);

                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                  return intent;
              } catch (Exception ex) {
                  try {
                      if (fileOutputStream != null) {
                          fileOutputStream.close();
                      }
                      if (inputStream != null) {
                          inputStream.close();
                      }
                  } catch (IOException closeFailed) {
                  }
                  return null;
              }
          }
      }
      return null;
  }

  /**
   * A null share intent yields null, so callers skip startActivity.
   */
  private Intent createShareChooser(int position)
  {
      String chooserTitle;
      if (this.shareEnabled)
      {
          chooserTitle = getString(R.string.share_using);
          Intent shareIntent = buildShareIntent(position);

          if (shareIntent != null) {
              return Intent.createChooser(shareIntent,chooserTitle);
          }
      }
      return null;
  }

    /**
     * For an in-range, non-empty entry of the photo file array, returns "Gallery73102/gallery_0/"
     * plus that entry; otherwise returns the empty string, which callers test before using the
     * path.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";
        Resources resources = getResources();
        String[] fileNameList = resources.getStringArray(R.array.Gallery73102_photo_files);


        if ((position >= 0) && (position < fileNameList.length) && !"".equals(fileNameList[position]))
        {
            assetPath = "Gallery73102/gallery_0/";
            assetPath = assetPath + fileNameList[position];
        }
        return assetPath;
    }

    /**
     * Below Gingerbread without WallpaperFallback, the asset stream goes straight to
     * WallpaperManager, with wallpaperPending set first so the receiver can confirm it. Every
     * other case is passed to setPictureAs.
     */
    private void setAsWallpaper(int position) {

        if (wallpaperEnabled) {
            String filePath = null;
            // Older than Gingerbread without the fallback: set the wallpaper from the asset stream
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperFallback.isInstalled()) {
                filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;

                        InputStream inputStream = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", filePath);
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setPictureAs(position);
            }
        }
    }

    /**
     * Exports the photo (named "wallpaper", because wallpaperEnabled is true here), resolves its
     * MediaStore URI and offers a "set as" chooser. If no activity can take ATTACH_DATA, it
     * launches WallpaperFallback when installed. Otherwise it sets the wallpaper directly from the
     * asset stream, the same way setAsWallpaper does.
     */
    private void setPictureAs(int position) {
        Uri savedPhotoUri = null;
        Uri mediaUri;
        if (wallpaperEnabled) {
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                savedPhotoUri = exportPhotoToPictures(position, wallpaperEnabled);
                mediaUri = Gallery73102_Content.getMediaUriForFile(this, new File(savedPhotoUri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Whichever app is picked may read and write the media URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    AnalyticsTracker.trackLabeledEvent("Photo", "Set picture as", filePath);
                    AnalyticsTracker.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        boolean fallbackInstalled = WallpaperFallback.isInstalled();
                        if (fallbackInstalled) {
                            WallpaperFallback.launch(this);
                        } else {
                            try {
                                if (filePath != "") {
                                    try {
                                        wallpaperPending = true;

                                        InputStream inputStream = getResources().getAssets().open(filePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", filePath);
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }catch (NullPointerException npe) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Refreshes both the page being dragged and the next one, so the incoming page already shows
     * the current caption state during the swipe.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        updatePhotoFragment(position, captionsShown, false);
        updatePhotoFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.cachedView = null;
        updatePhotoFragment(position, captionsShown, false);

    }
    protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery73102_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps each of the two unpinned detail styles for its pinned counterpart; any other id is
   * returned unchanged.
   */
  protected int getDetailOverridesResId()
  {
    int id = super.getDetailOverridesResId();
    if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      id = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
      id = R.style.DetailOverrides_PinnedNoImage;
    }
    return id;
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group 2 is consumed
   * with no action, and any other group goes to super.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    int photoIndex = viewPager.getCurrentItem();
    if (photoIndex != -1) {
      switch (item.getGroupId()) {
        case 2:
          return true;
        case 1:
          if (wallpaperEnabled) {
            setWallpaperWithPermission();
          }
          return true;
        case 3:
          if (shareEnabled) {
            Intent shareIntent = createShareChooser(photoIndex);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          return true;
      }
    }
    return super.onContextItemSelected(item);
  }

  /**
   * The order of steps matters. Caption state is settled before fragments exist. imageLoader is
   * obtained before the adapter is attached, because getItem hands it to each new fragment. The
   * receiver registered here is unregistered in onDestroy.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery73102_activity_title);

    // Restore all defaults first. Saved instance state will
    // be applied if available.
    captionsShown = this.captionsEnabled;
    if (savedInstanceState != null) {
      // A saved bundle without the key shows captions, because the default is true.
      captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }
      // Initialise image loading
      imageLoader = BitmapLoader.getInstance(this);

        IntentFilter wallpaperReceiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperReceiverFilter);



      this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

      this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
      // 16 dp becomes 32 px at density 2.0.
      int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics());
      this.viewPager.setPageMargin(pageMargin);
      this.viewPager.setAdapter(this.pagerAdapter);

      this.viewPager.setOnPageChangeListener(this);
    // Jumps without animation to the "index_position" extra; a missing extra (-1) leaves the pager
    // on its first page.
    if (this.scrollToSavedIndex) {
      int savedIndex = -1;
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        savedIndex = bundle.getInt("index_position", -1);
      }
      if (savedIndex != -1) {
        this.viewPager.setCurrentItem(savedIndex, false);
      }
    }
      // Show ads
      AdBanner.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);


  }

  /**
   * Group ids 1 (wallpaper) and 3 (share) are the values onContextItemSelected switches on.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * Removes the captions and wallpaper items when those features are off. Share is added in code
   * with id R.id.share, so the share case in onOptionsItemSelected handles it.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuItem share;

    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

      // Check whether any buttons are available, and remove them if
      // they are not. Buttons are only available if functionality
      // hasn't been disabled in the app configuration
      if (menu != null) {
          if (!captionsEnabled) {
            menu.removeItem(R.id.captions);
          }

          if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
          }
      }

      if (shareEnabled)
      {
          share = menu.add(0, R.id.share, 0, R.string.options_menu_share);

          if (share != null) {
              // Keeps share on the toolbar.
              share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
              share.setIcon(R.drawable.ic_share_black_24dp);
          }
      }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Loads the banner into the same layout and placement that onCreate uses.
   */
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdBanner.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  public void onDestroy()
  {
    super.onDestroy();

    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  // Handle if set as wallpaper broadcast was received.
  final class WallpaperSetReceiver extends BroadcastReceiver {

      /**
       * WALLPAPER_CHANGED arrives for any wallpaper change, so the pending flag limits the toast
       * to a request made by this activity.
       */
      @Override
      public void onReceive(Context context, Intent intent) {

          if (wallpaperPending) {
              Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

              // Only report the status once per request, until wallpaperPending is set again
              wallpaperPending = false;
          }
      }

  }

  /**
   * Share and wallpaper break out to return true. Captions returns true directly, and unknown ids
   * go to super.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int viewIndex;
    switch (item.getItemId()) {
        case R.id.share:
            Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
            if (shareChooser != null) {
                startActivity(shareChooser);
            }

            break;
        case R.id.set_as_wallpaper:
            setWallpaperWithPermission();
            break;


        case R.id.captions:
            // Toggle the captions on the current photo, then update the
            // caption state of the other instantiated fragments so they
            // show the correct state when the ViewPager displays them.
            captionsShown = !captionsShown;

            // The current page gets toggleCaption = true; the loop below passes false for the
            // other pages.
            viewIndex = viewPager.getCurrentItem();

            updatePhotoFragment(viewIndex, captionsShown, true);

            // Only reposition the captions of other photo view fragments if they have already been
            // instantiated.
            for (int pos = 0; pos < pagerAdapter.getCount(); pos++) {
                // Get fragment for this position, if one exists
                PhotoViewerFragment foundFrag = pagerAdapter.fragmentRefs.get(pos) != null
                        ? (PhotoViewerFragment) pagerAdapter.fragmentRefs.get(pos).get() : null;
                // After destroyItem a map entry can remain with a cleared reference, so get()
                // gives null and that page is skipped; getItem gives it the new state when it is
                // recreated.
                if ((pos != viewIndex) && (foundFrag != null)) {

                    foundFrag.updateCaption(captionsShown, false);
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }

    return true;
  }

  public void onPause()
  {
    super.onPause();
  }

  /**
   * Case 2 matches permissionRequestCode. An empty result array, as when the request is cancelled,
   * does nothing.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(viewPager.getCurrentItem());
        }
        return;
      // Other permissions requests are handled by standard Android code
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      // Restored before super, with the same default of true that onCreate uses.
      captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      // Written under "CaptionState", the key that onCreate and onRestoreInstanceState read back.
      savedInstanceState.putBoolean("CaptionState", captionsShown);

    }
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }

  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Keeps one weak reference per position, replaced in instantiateItem and cleared in destroyItem.
   * This lets the captions toggle reach live fragments without keeping destroyed ones in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();


    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);

        WeakReference<Fragment> foundFrag = fragmentRefs.get(position);

        // Clear the stale reference for this position.
        if (foundFrag != null) {
            foundFrag.clear();
        }

    }

    public final int getCount()
    {
      // Re-reads the array on each call, so the page count always equals the number of photo file
      // entries.
      return getResources().getStringArray(R.array.Gallery73102_photo_files).length;
    }

    /**
     * Indexes three parallel arrays by position, so the title and caption arrays need at least as
     * many entries as the file array. The fragment receives the current captionsShown, so a newly
     * built page matches the toggle.
     */
    public final Fragment getItem(int position)
    {
      Resources res = getResources();
      if (res != null) {
        String[] files = res.getStringArray(R.array.Gallery73102_photo_files);
        String[] titles = res.getStringArray(R.array.Gallery73102_photo_titles);
        String[] captions = res.getStringArray(R.array.Gallery73102_photo_captions);
        if ((files != null) && (titles != null) && (captions != null)) {
          return PhotoViewerFragment.newInstance("Gallery73102/gallery_0/" +

                  files[position], titles[position], captions[position], captionsShown, imageLoader);
        }
      }
      return null;
    }

    public final Object instantiateItem(ViewGroup container, int position)
    {
        // Call the super method to get the Fragment instance, and also keep
        // a weak reference to it so its caption state can be updated later.
        Object result = super.instantiateItem(container, position);

        if (result != null) {
            PhotoViewerFragment captionsFragment = (PhotoViewerFragment)result;

            // Any earlier reference for this position is cleared before it is replaced, so only
            // the latest fragment is tracked.
            WeakReference<Fragment> foundFrag = fragmentRefs.get(position);

            if (foundFrag != null) {
                foundFrag.clear();
            }
            fragmentRefs.put(position, new WeakReference<Fragment>(captionsFragment));
        }
        return result;
    }
  }

}
