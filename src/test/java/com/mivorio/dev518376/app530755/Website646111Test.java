/*
 * Robolectric checks of the web screen Website646111. Before each test the activity is started and
 * its webView is captured, along with the WebViewClient the shadow recorded, so tests call
 * shouldOverrideUrlLoading, onPageStarted and onReceivedError directly, as the WebView would.
 * Outcomes are read from shadows: the last loaded URL, the started intents, toasts, dialogs and
 * call counts. start() can be called again in a test to rebuild every field from a new intent, and
 * setField writes the activity's private geolocation fields so that a permission result finds a
 * prompt waiting.
 */
package com.mivorio.dev518376.app530755;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Website646111Test
{
    /**
     * The bundled asset page, loaded when the intent names no page and there is no saved state.
     */
    static final String PAGE = "file:///android_asset/Website646111/index.html";

    private ActivityController<Website646111> controller;
    private Website646111 activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void startWebScreen()
    {
        start(new Intent());
    }

    /**
     * All four fields are replaced together, so after a second call every helper acts on the new
     * activity.
     */
    private void start(Intent intent)
    {
        controller = Robolectric.buildActivity(Website646111.class, intent).setup();
        activity = controller.get();
        webView = activity.webView;
        client = shadowOf(webView).getWebViewClient();
    }

    /** Routes a link as the WebView does when it is tapped; true when the WebView must not load it. */
    private boolean tap(String url)
    {
        // True means the screen handled the link itself, for example by starting another app;
        // false leaves the load to the WebView.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStarted()
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStarted(String action, String data)
    {
        // Takes the next started intent from the queue, so each check consumes one start.
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void opensTheBundledPageWithItsSettingsOrTheRequestedPageOrTheSavedHistory()
    {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());

        // The reader went on to a second page before the screen was saved.
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory(PAGE + "#more");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Website646111 restored = Robolectric.buildActivity(Website646111.class, new Intent()).setup(saved).get();
        assertEquals(PAGE + "#more", restored.webView.getUrl());

        // A page path in the extra is resolved under the bundled asset folder, giving back PAGE.
        start(new Intent().putExtra("com.mivorio.dev518376.app530755.NAVIGATION_PAGE", "/index.html"));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheirAppsInBranchOrder()
    {
        // tel goes to the dialer, sms and smsto to SENDTO, and the remaining app schemes to
        // ACTION_VIEW with the link as data.
        assertTrue(tap("tel:555-0100"));
        assertStarted(Intent.ACTION_DIAL, "tel:555-0100");
        assertTrue(tap("sms:555-0100"));
        assertStarted(Intent.ACTION_SENDTO, "sms:555-0100");
        assertTrue(tap("smsto:555-0100"));
        assertStarted(Intent.ACTION_SENDTO, "smsto:555-0100");
        for (String link : new String[] {"mailto:a@example.com", "geo:0,0", "market://details?id=x", "vnd.youtube:abc"})
        {
            assertTrue(tap(link));
            assertStarted(Intent.ACTION_VIEW, link);
        }
        // Web addresses and bundled asset addresses are left for the WebView to load.
        assertFalse(tap("https://example.com/"));
        assertFalse(tap("file:///android_asset/webkit/"));
        assertTrue(tap(""));
        assertNull(nextStarted());
    }

    @Test
    public void appLinksOpenThisAppsScreens()
    {
        // Links in the app's own scheme name a screen by host; any path after it travels in the
        // NAVIGATION_PAGE extra.
        assertTrue(tap("mivorio://Gallery73102"));
        assertEquals(Gallery73102.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(tap("mivorio://Website646111/index.html"));
        Intent web = nextStarted();
        assertEquals(Website646111.class.getName(), web.getComponent().getClassName());
        assertEquals("/index.html", web.getStringExtra("com.mivorio.dev518376.app530755.NAVIGATION_PAGE"));

        // An unknown host starts nothing and shows a toast naming the whole link.
        assertTrue(tap("mivorio://Nowhere"));
        assertNull(nextStarted());
        assertEquals("Failed to open mivorio://Nowhere", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForALinkEachSchemeSaysSo()
    {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents
        // nothing resolves, so each scheme falls into its own message; sms and vnd.youtube share
        // the generic one.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[][] cases = {
                {"tel:1", "No dialer available"},
                {"sms:1", "No app found to open the link"},
                {"mailto:a@example.com", "No email clients configured"},
                {"geo:0,0", "No app found to open the map location"},
                {"market://details?id=x", "No app found to open the market link"},
                {"vnd.youtube:abc", "No app found to open the link"}};
        for (String[] link : cases)
        {
            assertTrue(tap(link[0]));
            assertEquals(link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aboutBlankRoutesTheLastAppLinkAgainOrReloadsTheLastAddress()
    {
        tap("tel:555-0100");
        nextStarted();
        // about:blank repeats the last link that was routed to an app, here the dial intent.
        assertTrue(tap("about:blank"));
        assertStarted(Intent.ACTION_DIAL, "tel:555-0100");

        tap("https://example.com/a");
        // After a web address, about:blank loads that address again instead of starting an app.
        assertTrue(tap("about:blank"));
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageGivesWayToBlankAndARetryDialogWhileOtherFailuresAreIgnored()
    {
        // Refresh reloads while no page has failed.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        // With no failed page, Refresh is a plain reload, counted once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        client.onPageStarted(webView, PAGE, null);
        // An error for an address other than the page that started, such as an image, changes
        // nothing.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/x.png");
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the started page itself swaps in about:blank and shows the retry dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button callback through a message on the main looper, so the
        // looper is idled before the reload is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // Not resumed: the page still gives way, with no dialog; Refresh then retries the page.
        controller.pause();
        ShadowDialog.reset();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        client.onPageStarted(webView, "about:blank", null);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void theRefreshIndicatorShowsWhileAPageLoads()
    {
        android.view.MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        // The refresh item's action view is expanded from page start until page finish.
        client.onPageStarted(webView, PAGE, null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, PAGE);
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void backStepsThroughTheHistoryBeforeLeaving()
    {
        shadowOf(webView).setCanGoBack(true);
        // With history, back steps into it and is consumed, and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the down and up pair falls through to the default back handling, which
        // finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsPromptsQuotaAndAGoneRenderer()
    {
        String url = "https://example.com/a.pdf";
        // A download opens ACTION_VIEW with the address and the reported MIME type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent view = nextStarted();
        assertEquals(url, view.getDataString());
        assertEquals("application/pdf", view.getType());

        // No app for the type: the address is opened as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Only a browser for https is registered, so nothing takes the PDF type and the retry goes
        // out with no type.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        view = nextStarted();
        assertEquals(url, view.getDataString());
        assertNull(view.getType());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final boolean[] allowed = {true};
        // The prompt is answered at once, with allow false.
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        final long[] quota = {0};
        // For an estimated size of 5_000_000 the quota callback is given 10_000_000.
        chrome.onExceededDatabaseQuota(url, "db", 0, 5_000_000, 0, newQuota -> quota[0] = newQuota);
        assertEquals(10_000_000, quota[0]);

        // A gone renderer is reported as handled; the WebView is destroyed and its field cleared,
        // and back is still consumed with no WebView.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.webView);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void aLocationResultWithCode1AllowsOnlyWhenEveryPermissionIsGranted() throws Exception
    {
        final Boolean[] answer = new Boolean[1];
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The three results are: one permission denied, an empty result, and both granted; only
        // the last allows.
        int[][] results = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, {},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}};
        for (int[] result : results)
        {
            // A prompt waits, as it does when location is enabled.
            setField("pendingGeoCallback", (android.webkit.GeolocationPermissions.Callback) (origin, allow, retain) -> answer[0] = allow);
            setField("pendingGeoOrigin", "https://example.com");
            activity.onRequestPermissionsResult(1, permissions, result);
            // Read here as: allowed only when both results are present and the second is granted,
            // which for these cases matches "every permission granted".
            assertEquals(result.length == 2 && result[1] == PackageManager.PERMISSION_GRANTED, answer[0]);
        }
        // Answered once: a second result finds no prompt waiting.
        answer[0] = null;
        // The pending callback is cleared after its first answer, so a repeated result reaches
        // nothing.
        activity.onRequestPermissionsResult(1, permissions, results[2]);
        assertNull(answer[0]);
    }

    private void setField(String name, Object value) throws Exception
    {
        // The geolocation fields are private, so they are written by reflection on the current
        // activity.
        Field field = Website646111.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(activity, value);
    }
}
