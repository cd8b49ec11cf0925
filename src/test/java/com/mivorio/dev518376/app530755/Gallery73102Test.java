/*
 * Drives the Gallery73102 grid screen through Robolectric. It covers the layout of the thumbnail
 * cells, image loading through BitmapLoader, tapping through to the detail screen, and the
 * long-press menu that shares a photo through FileAssetProvider or exports it as a wallpaper,
 * including the storage permission flow. Each test starts from a resumed screen with a fresh
 * loader, and the static helpers read assets, wait for loads and drive the menu. Cell positions
 * are 0-based while asset names count from 1, so position 1 is photo_2.jpg.
 */
package com.mivorio.dev518376.app530755;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Gallery73102Test
{
    /**
     * Base of the provider's content URIs; an asset path is appended to it, e.g. PROVIDER +
     * "Gallery73102/gallery_0/photo_2.jpg".
     */
    static final String PROVIDER = "content://com.mivorio.dev518376.app530755.provider.FileAssetProvider/";

    private ActivityController<Gallery73102> controller;
    private Gallery73102 activity;
    private RecyclerView grid;

    @Before
    public void startGallery() throws Exception
    {
        // Cleared before the screen is built, so its cells load through a new loader with an empty
        // cache instead of reusing drawables from an earlier test.
        resetBitmapLoader();
        controller = Robolectric.buildActivity(Gallery73102.class).setup();
        activity = controller.get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler);
    }

    /** The loader is a process-wide singleton: each test starts with an empty cache. */
    static void resetBitmapLoader() throws Exception
    {
        // Reflection sets the private static field to null, so the next getInstance() builds a new
        // loader.
        Field instance = BitmapLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until every view has taken its loaded drawable. */
    static void awaitLoads(ImageView... views) throws Exception
    {
        // Decodes run on the loader's own thread, so each round idles the main looper to run the
        // posted callbacks and checks the tags. It retries every 10 ms, up to 500 rounds, which is
        // about 5 seconds.
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            boolean pending = false;
            for (ImageView view : views)
            {
                // ImageRequest clears the tag when it delivers, so any non-null tag means the view
                // still waits.
                pending |= view.getTag() != null;
            }
            if (!pending)
            {
                return;
            }
            Thread.sleep(10);
        }
        fail("loads did not end");
    }

    static byte[] asset(String path) throws Exception
    {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
        // Sized by available() and filled by one read; the assertion stops the test if the read
        // returns fewer bytes.
        byte[] bytes = new byte[in.available()];
        assertEquals(bytes.length, in.read(bytes));
        in.close();
        return bytes;
    }

    /** An app that receives the stream reads the asset's bytes. */
    static void assertReadsAsset(Uri stream, String path) throws Exception
    {
        byte[] expected = asset(path);
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream);
        // Reads exactly the asset's length from the provider and compares it byte for byte.
        byte[] read = new byte[expected.length];
        assertEquals(expected.length, in.read(read));
        in.close();
        assertArrayEquals(expected, read);
    }

    /** Resources whose first photo entry is empty, a string of its own as Android hands it over. */
    static Resources withAnEmptyFirstPhoto(Resources real)
    {
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration())
        {
            @Override
            public String[] getStringArray(int id)
            {
                String[] array = super.getStringArray(id);
                if (id == R.array.Gallery73102_photo_files)
                {
                    // A separate String object rather than the literal, so the screen is checked
                    // against the entry's content, not its identity.
                    array[0] = new String("");
                }
                return array;
            }
        };
    }

    /**
     * Public and static so Robolectric can instantiate it as an activity; it puts the altered
     * Resources under the whole screen.
     */
    public static class GalleryWithAnEmptyEntry extends Gallery73102
    {
        private Resources resources;

        @Override
        public Resources getResources()
        {
            // Wrapped once and kept, so every lookup on this screen goes through the same altered
            // Resources.
            if (resources == null)
            {
                resources = withAnEmptyFirstPhoto(super.getResources());
            }
            return resources;
        }
    }

    private Gallery73102.ThumbnailAdapter.ThumbnailViewHolder cell(int position)
    {
        // Null for a position that has no bound view holder.
        return (Gallery73102.ThumbnailAdapter.ThumbnailViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /** Long-presses the cell and picks the item at index of the menu that opens. */
    private AlertDialog longPressAndChoose(int position, int index)
    {
        // performLongClick returns true only when a listener handled the press, so the assertion
        // proves the cell has one.
        assertTrue(cell(position).itemView.performLongClick());
        // The menu is read back as the latest dialog shown, and then its list row at index is
        // clicked.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf((ListView) menu.getListView()).performItemClick(index);
        return menu;
    }

    /** Where the wallpaper exports go; the storage is new for each test. */
    static File exported(String name)
    {
        // Points into the screen's wallpaper subfolder of the public Pictures directory, where
        // exported files are written.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Dubstep Wallpapers"), name);
    }

    private Intent nextStarted()
    {
        // Takes the next started intent off the shadow's queue, or null when nothing more was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridHasOneSquareSpacedCellPerPhotoWithItsThumbnail() throws Exception
    {
        assertEquals(4, grid.getAdapter().getItemCount());
        // The default screen is 320x470 px: cells a third of the shorter side, 106 px, fit 3.02
        // times across, so the 320 px are shared by 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView thumbnail = cell(3).thumbnail;
        // Cells are square, with the 80 px column width used for both sides.
        assertEquals(80, thumbnail.getLayoutParams().width);
        assertEquals(80, thumbnail.getLayoutParams().height);
        Rect spacing = new Rect();
        // 2 px on each side, so neighbouring thumbnails sit 4 px apart.
        grid.getItemDecorationAt(0).getItemOffsets(spacing, cell(3).itemView, grid, new RecyclerView.State());
        assertEquals(new Rect(2, 2, 2, 2), spacing);

        // Position 3 loads thumb_4.jpg. Once it is loaded, a lookup with a null request is a cache
        // hit, so the request is never touched, and it returns the very drawable the cell shows.
        awaitLoads(thumbnail);
        assertSame(BitmapLoader.getInstance(activity).loadDrawable("Gallery73102/gallery_0/thumb_4.jpg", null),
                thumbnail.getDrawable());
    }

    @Test
    public void aLoadGoesOnlyIntoTheCellStillWaitingForItsKeyAndIsCachedAfter() throws Exception
    {
        // A fresh adapter, so that no load of the screen's own cells is under way.
        resetBitmapLoader();
        // A view holder made and bound by hand, outside the grid, so the test controls every bind.
        Gallery73102.ThumbnailAdapter adapter = new Gallery73102.ThumbnailAdapter(activity, 80, activity);
        Gallery73102.ThumbnailAdapter.ThumbnailViewHolder holder =
                (Gallery73102.ThumbnailAdapter.ThumbnailViewHolder) adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(holder, 1);
        // Binding marks the view with the asset path it now waits for.
        assertEquals("Gallery73102/gallery_0/thumb_2.jpg", holder.thumbnail.getTag());
        awaitLoads(holder.thumbnail);
        Drawable second = holder.thumbnail.getDrawable();
        assertNotNull(second);

        // Rebinding to position 0 starts a decode of thumb_1.jpg and switches the tag to it.
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Gallery73102/gallery_0/thumb_1.jpg", holder.thumbnail.getTag());
        // Recycled before that decode ended: the cached photo shows at once.
        adapter.onBindViewHolder(holder, 1);
        // The cache hit cleared the tag, so the pending thumb_1.jpg load will find no match when
        // it arrives.
        assertNull(holder.thumbnail.getTag());
        assertSame(second, holder.thumbnail.getDrawable());

        // A later load of the same key ends after the first one, which leaves the cell alone.
        ImageView other = new ImageView(activity);
        other.setTag("Gallery73102/gallery_0/thumb_1.jpg");
        // Both thumb_1.jpg decodes share the single decoder thread, so the first posts before this
        // one. The cell's null tag keeps either from replacing its drawable, and the cache ends
        // with this later drawable.
        BitmapLoader.getInstance(activity).loadDrawable("Gallery73102/gallery_0/thumb_1.jpg",
                new ImageRequest(other, "Gallery73102/gallery_0/thumb_1.jpg"));
        awaitLoads(other);
        assertSame(second, holder.thumbnail.getDrawable());

        // The cache now holds the second decode's drawable, the one other shows, because each put
        // replaced the last.
        adapter.onBindViewHolder(holder, 0);
        assertNull(holder.thumbnail.getTag());
        assertSame(other.getDrawable(), holder.thumbnail.getDrawable());
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPosition()
    {
        cell(2).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(Gallery73102_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index_position", -1));
        // CLEAR_TOP is checked as a single bit, since other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressMenuSharesThePhotoThroughFileAssetProvider() throws Exception
    {
        // Position 1 is photo_2.jpg, and menu index 1 is Share.
        AlertDialog menu = longPressAndChoose(1, 1);
        assertEquals("Photo", shadowOf(menu).getTitle());
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Set as wallpaper", menu.getListView().getItemAtPosition(0).toString());
        assertEquals("Share", menu.getListView().getItemAtPosition(1).toString());

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + "Gallery73102/gallery_0/photo_2.jpg", stream.toString());

        // What the receiving app reads.
        Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null);
        // The provider answers a query with one row holding the file name and its size in bytes.
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset("Gallery73102/gallery_0/photo_2.jpg").length,
                cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        assertReadsAsset(stream, "Gallery73102/gallery_0/photo_2.jpg");
    }

    @Test
    public void fileAssetProviderLeavesOutAnUnknownSizeAndRefusesAMissingAsset() throws Exception
    {
        // aapt compresses the web page, so its size can't be read without reading it.
        Cursor cursor = activity.getContentResolver().query(
                Uri.parse(PROVIDER + "Website646111/index.html"), null, null, null, null);
        // An unknown size shows as a missing column, not as a wrong value.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        assertTrue(cursor.moveToFirst());
        assertEquals("index.html", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));

        Uri missing = Uri.parse(PROVIDER + "Gallery73102/gallery_0/missing.jpg");
        try
        {
            // Opening a path with no asset behind it fails through the content resolver with
            // FileNotFoundException.
            activity.getContentResolver().openInputStream(missing);
            fail();
        }
        catch (FileNotFoundException e)
        {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }

    @Test
    public void setAsWallpaperExportsThePhotoUnderAFreeNameAndOffersSetAs() throws Exception
    {
        // Granted up front, so the export runs at once without asking.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 1 with menu index 0, Set as wallpaper, copies photo_2.jpg to wallpaper.jpg.
        longPressAndChoose(1, 0);
        File first = exported("wallpaper.jpg");
        assertArrayEquals(asset("Gallery73102/gallery_0/photo_2.jpg"), Files.readAllBytes(first.toPath()));
        // The file is registered with MediaStore by its absolute path, and the chooser then offers
        // a MediaStore image row, not the file.
        assertEquals(first.getAbsolutePath(), shadowOf(activity.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = nextStarted();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getData().toString());

        // The name is taken now; MediaStore already knows the new file as row 42.
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor()
        {
            // A one-row result: any column is index 0 and reads 42, so a query for the file finds
            // row 42, and close does nothing.
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public int getInt(int column) { return 42; }
            public void close() { }
        });
        // Position 3 exports photo_4.jpg. Because wallpaper.jpg exists, the first free name is
        // wallpaper1.jpg, and the attach intent uses the row the query found.
        longPressAndChoose(3, 0);
        assertArrayEquals(asset("Gallery73102/gallery_0/photo_4.jpg"),
                Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
        attach = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", attach.getData().toString());
    }

    @Test
    public void withNoAppForSetAsTheWallpaperIsSetFromTheAssetAndToastedOnce() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // A change the screen did not make shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when no app resolves the intent, as when
        // no app takes Set as.
        shadowOf(app).checkActivities(true);
        // Position 0 then has photo_1.jpg set straight from the asset through WallpaperManager.
        longPressAndChoose(0, 0);
        assertEquals(360, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts after the screen's own set give one toast, so the toast is shown
        // once per set, not once per broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyPhotoEntryIsNeitherSharedNorExported() throws Exception
    {
        // Reassigning activity and grid points cell() and nextStarted() at the new screen, whose
        // position 0 has the empty entry.
        activity = Robolectric.buildActivity(GalleryWithAnEmptyEntry.class).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Share first, then Set as wallpaper; neither one starts anything.
        longPressAndChoose(0, 1);
        longPressAndChoose(0, 0);
        assertNull(nextStarted());
    }

    @Test
    public void withoutPermissionItIsAskedWithCode2AndOnlyAGrantCarriesOnAtThatPhoto() throws Exception
    {
        // No permission is granted, so Set as wallpaper at position 2 asks for it.
        longPressAndChoose(2, 0);
        // Cleared so that only starts made after the permission answer are counted.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result, which Android gives when the request is cancelled, is treated like a
        // denial.
        activity.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(nextStarted());
        assertFalse(exported("wallpaper.jpg").exists());

        // A grant carries on at the photo that asked.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The grant resumes the export at position 2, photo_3.jpg, which the screen kept from the
        // request.
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("Gallery73102/gallery_0/photo_3.jpg"),
                Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        assertNotNull(nextStarted());
    }

    @Test
    public void theRationaleComesFirstWhereTheSystemWantsOne()
    {
        // With a rationale wanted, the screen shows its own dialog first and requests nothing yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        longPressAndChoose(0, 0);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Support AlertDialog buttons deliver clicks through a handler message, so the looper is
        // idled before the outcome is checked.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second long-press shows the rationale again, and its positive button goes on to the
        // request with code 2.
        longPressAndChoose(0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void leavingTheScreenDropsTheGridAdapter()
    {
        // Destroying the screen detaches the adapter from the grid.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }
}
