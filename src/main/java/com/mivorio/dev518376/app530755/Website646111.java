/*
 * Hosts a WebView page. onCreate configures JavaScript, storage, cookies, zoom and downloads. It
 * then loads an asset page named by an intent extra, else restores saved state, else loads a URL
 * from resources. WebsiteViewClient keeps the last started page as the retry target, shows a retry
 * dialog when that page fails, toggles the refresh indicator, and routes app and custom schemes to
 * other apps through intents instead of loading them. WebsiteChromeClient answers geolocation
 * prompts and parks the WebView callback in shared fields until onRequestPermissionsResult settles
 * it for request code 1. Resume and pause are forwarded to the WebView and to the cookie sync
 * manager.
 */
package com.mivorio.dev518376.app530755;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website646111 extends MivorioActivity
{
    /**
     * Created in onCreate. onRenderProcessGone destroys it and sets it to null, which is why
     * callers check it first.
     */
    WebView webView;
    /**
     * True between onResume and onPause, and it decides whether the retry dialog may be shown.
     */
    private boolean isResumed;
    /**
     * Holds the last page URL that started loading other than about:blank. Refresh and the retry
     * dialog use it, and it tells a main-page failure apart from other failures.
     */
    private String retryUrl;
    /**
     * The value -1 means no id has been fetched yet.
     */
    int sessionId = -1;
    private int pendingValue = -1;

    /**
     * When true, URLs that the WebView cannot load go through the catch-all branch of routeUrl to
     * other apps, and sms and smsto links skip their own branch and go there too.
     */
    private boolean handleExternally = false;
    private boolean isLoading = false;
    /**
     * Read in onCreate for the WebView setting and in each geolocation prompt; when it is false,
     * every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Controls built-in zoom, zoom support, overview mode and wide viewport together, while the
     * on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds the callback and origin of a geolocation prompt that is waiting for a runtime
     * permission answer. A later prompt that arrives before the answer replaces them.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION };
    private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();

    /**
     * Null until the options menu is created, and the indicator code skips it until then.
     */
    MenuItem refreshItem;

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup or call failures
     * are swallowed, and nothing happens while webView is null.
     */
    private void callWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException ignored)
            {
            }
            catch (IllegalAccessException ignored)
            {
            }
            catch (InvocationTargetException ignored)
            {
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The check runs on one static checker shared by every instance of this activity.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website646111_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (sessionId == -1)
        {
            sessionId = AppIdProvider.getId(this);
        }

        setToolbarTitle(R.string.Website646111_activity_title);

        // The cookie sync manager must exist before onResume, onPause and onPageFinished call
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new WebsiteChromeClient());
        // With geolocationEnabled false, the WebView setting keeps its default, and the chrome
        // client denies prompts.
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebsiteViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// For example, a package named com.example.app gives
		// /data/data/com.example.app/databases/.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, compatibility mode lets an HTTPS page load some HTTP content, and
            // third-party cookies are accepted for this view.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads go to any app that can view the URL with its MIME type, and with no such app
        // the URL is opened through AppFeatures.openUrl.
        webView.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    AppFeatures.openUrl(webView.getContext(), url);
                }
            }
        });

        String page = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra gives null, which is treated like an empty string below.
            page = intent.getStringExtra("com.mivorio.dev518376.app530755.NAVIGATION_PAGE");
        }

        boolean hasPage = page != null && !page.equals("");
        if (!hasPage)
        {
            if (savedInstanceState != null)
            {
                // Saved history is restored only when no page extra is given, because an explicit
                // page always takes precedence.
                webView.restoreState(savedInstanceState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Website646111_webview_content));
            }
        }
        else
        {
            String currentUrl = "file:///android_asset/Website646111" + page;
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (webView != null)
        {
            // Saves the WebView's back and forward list into the same bundle that onCreate later
            // passes to restoreState.
            webView.saveState(savedInstanceState);
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // onPageStarted can run before the menu exists, so a load already in progress shows the
        // indicator as soon as the item is found.
        if (isLoading)
        {
            showRefreshIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh)
        {
            if (webView != null)
            {
                // After a failed load the view shows about:blank, so reload would only reload that
                // page, while retryUrl loads the page that failed.
                if (retryUrl != null)
                {
                    webView.loadUrl(retryUrl);
                }
                else
                {
                    webView.reload();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView history first and reaches the activity only when there is
        // nothing to go back to or the view is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume()
    {
        super.onResume();

        // WebView.onResume is called by name through reflection, and nothing happens if that
        // fails; cookie sync runs only while the activity is resumed.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause()
    {
        super.onPause();

        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 1 matches the requestPermissions calls in WebsiteChromeClient. Other codes,
        // or a result with no pending prompt, go to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
        {
            boolean granted = false;
            // Location counts as granted only if every result is granted, and an empty result
            // array, as when the request is interrupted, means denied.
            if (grantResults.length > 0)
            {
                granted = true;
                for (int result : grantResults)
                {
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        granted = false;
                        break;
                    }
                }
            }

            // Passing false for retain means the WebView does not remember the decision and asks
            // again on the next prompt.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);

            // Clearing the pair makes a later result with code 1 and no new prompt fall through to
            // the base class.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    protected final void showRefreshIndicator()
    {
        if (refreshItem != null)
        {
            // Expands the refresh item's action view while a page loads, and onPageFinished
            // collapses it again.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    final class WebsiteViewClient extends WebViewClient
    {
        /**
         * Holds the last URL routed or loaded. When the WebView is sent to about:blank, routeUrl
         * uses it to relaunch an external link or reload the page.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView webView, String url)
        {
        }

        @Override
        public void onPageFinished(WebView webView, String url)
        {
            isLoading = false;
            if (refreshItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Pushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            // about:blank is loaded after a main-page error, and clearing history there makes
            // canGoBack false. The back key then falls through to the activity instead of stepping
            // through the pages before the error.
            if (url.equals("about:blank"))
            {
                webView.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon)
        {
            // Skipping about:blank keeps retryUrl on the page that failed, so Refresh and Retry
            // return to it.
            if (!url.equals("about:blank"))
            {
                retryUrl = url;
            }
            // onCreateOptionsMenu reads this flag when the menu is created after the load began.
            isLoading = true;
            showRefreshIndicator();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
        {
            handleLoadError(webView, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            handleLoadError(view, request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Here webView is the activity field, not the parameter. The dead view is destroyed
            // and dropped so later null checks skip it, and returning true keeps the app process
            // alive after the render process has gone.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void handleLoadError(final WebView webView, String url)
        {
            // Only a failure of the URL that last started as a page gets here, and failures of
            // other URLs are ignored.
            if ((retryUrl != null) && retryUrl.equals(url))
            {
                // The error page is replaced with about:blank even when no dialog can be shown.
                webView.loadUrl("about:blank");

                // The dialog is skipped while the activity is paused or finishing.
                if (!isResumed || isFinishing()) {
                    return;
                }

                android.support.v7.app.AlertDialog.Builder
                    builder = new android.support.v7.app.AlertDialog.Builder(Website646111.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // retryUrl is read when Retry is pressed and still holds the failed
                            // URL, because loading about:blank does not replace it.
                            if (retryUrl != null)
                            {
                                webView.loadUrl(retryUrl);
                            }
                        }
                    }
                );
                builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                );
                builder.create().show();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView webView, String url)
        {
            boolean result;
            // A null or empty URL is recorded and consumed without loading anything.
            if (url != null && !url.equals(""))
            {
                Uri uri = Uri.parse(url);
                result = routeUrl(webView, uri);
            }
            else
            {
                lastUrl = url;
                result = true;
            }

            return result;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return routeUrl(view, request.getUrl());
        }

        /**
         * Returns true when the URL was handled here by an intent, a toast or a different load, so
         * the WebView must not load it. Returns false to let the WebView load it. Checks run in
         * order, so app URIs are matched before any scheme, and each scheme branch returns true
         * whether or not an app was found.
         */
        private boolean routeUrl(WebView webView, Uri uri)
        {
            String scheme = uri.getScheme();

            String url = uri.toString();

            if (UriUtils.isAppUri(uri))
            {
                // A URI that AppFeatures cannot handle still counts as handled, and the user only
                // sees a toast.
                if (!AppFeatures.handleUri(Website646111.this, uri))
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme))
            {
                String number = UriUtils.getPhoneNumber(uri);
                Uri phoneUri = IntentFactory.buildTelUri(number, 5432);
                startIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
                return true;
            }
            else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                Uri smsUri = IntentFactory.rewriteUri(uri, 5432);
                startExternalIntent(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                Uri mailto = IntentFactory.rewriteUri(uri, 5418);
                startIntentWithFallback(Intent.ACTION_VIEW, mailto, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                Uri geoUri = IntentFactory.rewriteUri(uri, 5418);
                startIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                Uri marketUri = IntentFactory.rewriteUri(uri, 5432);
                startIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                Uri ytUri = IntentFactory.rewriteUri(uri, 5383);
                startIntentWithFallback(Intent.ACTION_VIEW, ytUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (handleExternally)
            {
                // finalUri and finalString stay null unless conversion succeeded, which tells the
                // failure messages below which URI to show.
                Uri finalUri = null;
                String finalString = null;
                try
                {
                    // A URL the WebView can load stays in the WebView, and anything else is
                    // converted and opened in another app.
                    if (UriUtils.isLoadableInWebView(uri))
                    {
                        lastUrl = url;
                        return false;
                    }

                    finalUri = IntentFactory.toExternalUri(uri);
                    finalString = finalUri.toString();
                    try
                    {
                        // A missing app is reported here and still counts as handled. Other
                        // exceptions from conversion or opening skip to the messages below.
                        AppFeatures.openUrl(webView.getContext(), finalString);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = finalString;
                    return true;
                }
                catch (Exception e)
                {
                    // Report the failure below
                }

                // There are three failure messages. A web-loadable URI shows its formatted display
                // string, a converted URI shows and records the converted form, and anything else
                // shows the original. In every case the WebView does not load the URL.
                if (UriUtils.isLoadableInWebView(uri))
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatDisplayString(UriUtils.getDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                }
                else if (finalUri != null)
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(finalUri)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = finalString;
                    return true;
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            }
            else if ("file:///android_asset/webkit/".equals(url))
            {
                // This exact asset folder URL is always left for the WebView to load.
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url))
            {
                // Navigating to about:blank replays lastUrl: external schemes are routed again so
                // their app opens, and anything else is reloaded in the WebView. For example,
                // after a mailto link lastUrl holds the rewritten mailto URI, so about:blank opens
                // the mail app again.
                Uri lastUri = Uri.parse(lastUrl);
                boolean routeAgain = false;
                if (lastUri != null)
                {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) ||
                        "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)) {
                        routeAgain = true;
                    }
                }
                if (routeAgain)
                {
                    routeUrl(webView, lastUri);
                }
                else
                {
                    // Reload last URL
                    webView.loadUrl(lastUrl);
                }
                return true;
            }
            else
            {
                // Ordinary URLs are recorded and then loaded by the WebView.
                lastUrl = url;
                return false;
            }
        }

        /**
         * Records the URI first, then launches the intent that AppFeatures builds for the scheme.
         * Any failure, not only a missing app, shows a toast and returns false.
         */
        private boolean startExternalIntent(Uri uri, String scheme)
        {
            boolean sent;

            lastUrl = uri.toString();
            try
            {

                Intent otherIntent = AppFeatures.createIntent(uri, scheme);
                startActivity(otherIntent);
                sent = true;
            } catch (Exception e)
            {
                Toast.makeText(
                    getApplicationContext(),
                    R.string.no_app_found_to_open_url,
                    Toast.LENGTH_SHORT).show();

                sent = false;
            }

            return sent;
        }

        /**
         * Records the URI first so that an about:blank navigation can replay it, then starts an
         * intent with the given action. An errorMessage of 0 suppresses the toast on failure.
         */
        private boolean startIntentWithFallback(String intentName, Uri uri, int errorMessage)
        {
            boolean sent;

            lastUrl = uri.toString();

            try
            {
                Intent callIntent = new Intent(intentName, uri);
                startActivity(callIntent);
                sent = true;
            }
            catch (Exception e)
            {
                if (errorMessage != 0)
                {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                sent = false;
            }

            return sent;
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(
            WebView view, String url)
        {
            // Every request goes to the default handling, so nothing is intercepted here.
            return super.shouldInterceptRequest(view, url);
        }

    }

    @SuppressWarnings("RedundantStringFormatCall")
    final class WebsiteChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalQuota,
                WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size whatever the current quota is, so an estimate of 5
            // MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void onGeolocationPermissionsShowPrompt(
            final String origin, final GeolocationPermissions.Callback callback)
        {
            // There are three outcomes. The prompt is denied outright when geolocationEnabled is
            // false, allowed at once when both location permissions are already held, and
            // otherwise held in the pending fields until the user answers.
            if (!geolocationEnabled)
            {
                callback.invoke(origin, false, false);
            }
            else if (android.support.v4.content.ContextCompat.checkSelfPermission(
                Website646111.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(
                    Website646111.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                callback.invoke(origin, true, false);
            }
            else
            {
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // When Android says a rationale is due for either permission, an explanation
                // dialog comes first. OK requests both permissions with code 1, and Cancel or
                // dismissing denies the prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website646111.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Website646111.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    String message = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website646111.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Cancel answers the WebView directly, and no permission
                                    // request is made.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    android.support.v7.app.AlertDialog.Builder
                            builder = new android.support.v7.app.AlertDialog.Builder(Website646111.this)
                            .setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener);

                    builder.setOnCancelListener(cancelListener);
                    builder.create().show();
                }
                else
                {
                    // Without a rationale the system permission dialog is shown straight away, and
                    // its answer arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Website646111.this, locationPermissions, 1);
                }
            }
        }
    }
}
