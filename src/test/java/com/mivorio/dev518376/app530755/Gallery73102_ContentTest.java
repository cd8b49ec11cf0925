/*
 * Robolectric checks of the photo detail screen Gallery73102_Content, each building the activity
 * through setup() and often opening it at an "index_position" extra. They reach into its viewPager
 * and pagerAdapter.fragmentRefs to inspect the page views, and drive sharing and wallpaper export
 * through the options menu or the long-press dialog. Results are read back from the intents the
 * shadow records and from files, with asset comparisons delegated to Gallery73102Test. The @Before
 * step runs before every test so that FileProvider resolves against that test's files directory.
 * Later cases cover saved caption state, the scroll edge on the last page, the theme and Up
 * navigation across the app's screens.
 */
package com.mivorio.dev518376.app530755;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Gallery73102_ContentTest
{
    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception
    {
        // sCache is private and static in FileProvider, so it is opened by reflection and read
        // with a null receiver.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the pager and its
     * first pages exist when this returns.
     */
    private static Gallery73102_Content start(Intent intent)
    {
        return Robolectric.buildActivity(Gallery73102_Content.class, intent).setup().get();
    }

    /**
     * Positions are zero-based: position 1 shares photo_2.jpg and position 3 exports photo_4.jpg.
     */
    private static Gallery73102_Content startAt(int position)
    {
        return start(new Intent().putExtra("index_position", position));
    }

    private static View page(Gallery73102_Content activity, int position)
    {
        // Only pages the adapter has created have an entry; asking for any other position throws
        // NullPointerException here.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static Intent nextStarted(Activity activity)
    {
        // Each call removes the oldest recorded start, so a second call sees the next intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Passes only when the chooser wraps an ACTION_SEND carrying a read grant, and its stream has
     * the app's provider authority and reads back byte for byte as the asset photo.
     */
    private static void assertSharesPhoto(Intent chooser, String photo) throws Exception
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev518376.app530755.provider", stream.getAuthority());
        Gallery73102Test.assertReadsAsset(stream, "Gallery73102/gallery_0/" + photo);
    }

    @Test
    public void opensAtIndexPositionWithEachPhotoItsTitleAndItsCaptionHidden() throws Exception
    {
        // With no extra at all the pager opens at position 0.
        assertEquals(0, start(new Intent()).viewPager.getCurrentItem());

        Gallery73102_Content activity = startAt(2);
        assertEquals(2, activity.viewPager.getCurrentItem());
        View page = page(activity, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue placeholder photo", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.caption_panel).getVisibility());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The image loads after the page is shown, so the drawable is read only once awaitLoads
        // returns.
        Gallery73102Test.awaitLoads(photo);
        assertEquals(360, photo.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void optionsMenuSharesACopyOfTheCurrentPhotoAndHasNoCaptionsItem() throws Exception
    {
        // The menu has no captions item; Share is forced into the action bar with an icon, and
        // tapping it leaves exactly one copied file behind.
        Gallery73102_Content activity = startAt(1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
        assertTrue(share.requiresActionButton());
        assertNotNull(share.getIcon());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertSharesPhoto(nextStarted(activity), "photo_2.jpg");
        assertEquals(1, activity.getFilesDir().list().length);
    }

    @Test
    public void setAsWallpaperAsksForThePermissionThenExportsTheCurrentPhoto() throws Exception
    {
        Gallery73102_Content activity = startAt(3);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        // The first tap only asks for storage permission, with request code 2; the intents started
        // so far are dropped so the next one comes from the result.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The grant is recorded on the shadow application as well, so the application's permission
        // state agrees with the result array handed in below.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(Gallery73102Test.asset("Gallery73102/gallery_0/photo_4.jpg"),
                Files.readAllBytes(Gallery73102Test.exported("wallpaper.jpg").toPath()));
        // The attach intent arrives wrapped in another intent's EXTRA_INTENT, and it is unwrapped
        // before its action is checked.
        Intent attach = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void longPressOnThePhotoOpensTheMenuForTheCurrentPage() throws Exception
    {
        Gallery73102_Content activity = startAt(2);
        assertTrue(page(activity, 2).findViewById(R.id.photo).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press dialog lists two items: wallpaper at index 0 and share at index 1, which
        // at position 2 shares photo_3.jpg.
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Set as wallpaper", menu.getListView().getItemAtPosition(0).toString());
        shadowOf((ListView) menu.getListView()).performItemClick(1);
        assertSharesPhoto(nextStarted(activity), "photo_3.jpg");
    }

    @Test
    public void aCopyThatCannotBeWrittenSharesNothing() throws Exception
    {
        Gallery73102_Content activity = startAt(0);
        File files = activity.getFilesDir();
        // The files directory is replaced by a plain file of the same name, so the copy cannot be
        // written; delete() succeeds only while the directory is still empty.
        assertTrue(files.delete());
        assertTrue(files.createNewFile());
        page(activity, 0).findViewById(R.id.photo).performLongClick();
        shadowOf((ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertNull(nextStarted(activity));
        // Both share paths, the dialog item and the menu item, must then start nothing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertNull(nextStarted(activity));
    }

    /**
     * Serves resources whose first photo entry is empty, so page 0 has no photo to share.
     */
    public static class ContentWithAnEmptyEntry extends Gallery73102_Content
    {
        private Resources resources;

        @Override
        public Resources getResources()
        {
            // Built on first use rather than in a field initializer, because the base context that
            // super.getResources() reads is attached after construction; later calls reuse the
            // same wrapper.
            if (resources == null)
            {
                resources = Gallery73102Test.withAnEmptyFirstPhoto(super.getResources());
            }
            return resources;
        }
    }

    @Test
    public void anEmptyPhotoEntryIsNotShared()
    {
        // Long-pressing page 0 and choosing share (item 1) must start nothing for the empty entry.
        Gallery73102_Content activity = Robolectric.buildActivity(ContentWithAnEmptyEntry.class, new Intent()).setup().get();
        page(activity, 0).findViewById(R.id.photo).performLongClick();
        shadowOf((ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertNull(nextStarted(activity));
    }

    @Test
    public void captionStateIsSavedAndAMissingOneShowsCaptionsOnThePagesAround()
    {
        ActivityController<Gallery73102_Content> controller =
                Robolectric.buildActivity(Gallery73102_Content.class, new Intent()).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The default passed is true, so this fails both when the key is missing and when captions
        // were saved as shown.
        assertFalse(saved.getBoolean("CaptionState", true));

        // The pages come back with captions hidden; the first layout's page change shows them.
        saved.remove("CaptionState");
        Gallery73102_Content restored = Robolectric.buildActivity(Gallery73102_Content.class, new Intent())
                .setup(saved).get();
        // Both page 0 and its neighbour page 1 show their caption panel after a restore from a
        // bundle without the key.
        assertEquals(View.VISIBLE, page(restored, 0).findViewById(R.id.caption_panel).getVisibility());
        assertEquals(View.VISIBLE, page(restored, 1).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void scrollingOnTheLastPageLeavesThePositionPastItAlone()
    {
        Gallery73102_Content activity = startAt(3);
        // Position 3 is the last of four pages; a scroll there with zero offset must not create an
        // entry for position 4.
        activity.onPageScrolled(3, 0f, 0);
        assertNull(activity.pagerAdapter.fragmentRefs.get(4));
    }

    @Test
    public void theDetailScreenIsPinnedOverAPlainBackground()
    {
        Gallery73102_Content activity = startAt(0);
        assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverridesResId());
        TypedArray background = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        // 0xFF000000 is opaque black, resolved from the activity theme's window background.
        assertEquals(0xFF000000, ((ColorDrawable) background.getDrawable(0)).getColor());
        // TypedArray instances are pooled, so this one is handed back after use.
        background.recycle();
    }

    @Test
    public void upGoesToTheGalleryFromTheDetailAndWebScreensAndTheGalleryHasNone()
    {
        // The detail screen and the web screen must behave alike, so both run through the same
        // checks.
        AppCompatActivity[] screens = {startAt(0),
                Robolectric.buildActivity(Website646111.class).setup().get()};
        for (AppCompatActivity screen : screens)
        {
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = nextStarted(screen);
            assertEquals(Gallery73102.class.getName(), up.getComponent().getClassName());
            // Up starts the gallery with FLAG_ACTIVITY_CLEAR_TOP instead of finishing the current
            // screen.
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        Gallery73102 gallery = Robolectric.buildActivity(Gallery73102.class).setup().get();
        // The gallery is the top screen: it shows no Up arrow, does not consume home, and starts
        // nothing.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(nextStarted(gallery));
    }
}
