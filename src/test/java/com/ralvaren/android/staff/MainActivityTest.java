/*
 * Checks MainActivity under Robolectric end to end: how the start URL is chosen, page events that
 * sign a user in and out, the QR scan round trip, how links are routed, and when the update dialog
 * appears. Tests go through the real WebViewClient and WebAppBridge taken from the shadow WebView
 * rather than calling private methods. The version test points the factory's client at a
 * MockWebServer and waits for its calls to finish before running the main looper.
 */
package com.ralvaren.android.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralvaren.android.staff.network.ApiClientFactory;
import com.ralvaren.android.staff.network.DeviceInfoBridge;
import com.ralvaren.android.staff.network.WebAppBridge;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;
import com.ralvaren.android.staff.storage.DomainStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Extends AppTestBase so AppPreferences and the other singletons are reset between tests; the
 * start URL tests depend on that, since a saved page would otherwise carry over.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * setup drives the activity through its launch lifecycle, so onCreate has already loaded a URL
     * when the activity is returned.
     */
    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ShadowWebView webView(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static WebAppBridge bridge(Activity activity) {
        return (WebAppBridge) webView(activity).getJavascriptInterface("WebAppBridge");
    }

    @Test
    public void launchLoadsStaffIndexWithBothBridges() {
        ShadowWebView webView = webView(launch(null));
        // With no extra and no saved page, the staff index is the URL loaded.
        assertEquals("https://staffhub.example/mobile/staff/index", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("WebAppBridge") instanceof WebAppBridge);
        assertTrue(webView.getJavascriptInterface("DeviceInfoBridge") instanceof DeviceInfoBridge);
    }

    @Test
    public void startUrlComesFromIntentThenLastPage() {
        MainActivity activity = launch(null);
        WebView view = activity.findViewById(R.id.webView);
        // Finishing a page is simulated through the real client, so AppPreferences records it just
        // as a live page load would.
        webView(activity).getWebViewClient().onPageFinished(view, "https://staffhub.example/a");
        assertEquals("https://staffhub.example/a", AppPreferences.getInstance().getLastOpenedUrl());
        // A second launch without an extra, within the same test, reopens the saved page.
        assertEquals("https://staffhub.example/a", webView(launch(null)).getLastLoadedUrl());

        Intent push = new Intent().putExtra("EXTRA_URL", "https://staffhub.example/push");
        // An EXTRA_URL takes precedence over the saved page.
        assertEquals("https://staffhub.example/push", webView(launch(push)).getLastLoadedUrl());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent on an already running activity goes through onNewIntent rather than onCreate.
        running.newIntent(new Intent().putExtra("EXTRA_URL", "https://staffhub.example/tap"));
        assertEquals("https://staffhub.example/tap", webView(running.get()).getLastLoadedUrl());
    }

    @Test
    public void webEventsLogInAndOut() {
        MainActivity activity = launch(null);
        // The user id arrives as the string "42" and is expected back as the int 42.
        bridge(activity).postMessage("{\"eventName\":\"userLoaded\",\"data\":{\"authUser\":{\"id\":\"42\"},"
                + "\"appPreferences\":[{\"settingKey\":\"single_ring_notification\",\"settingValue\":\"true\"}]}}");
        assertEquals(42, AppPreferences.getInstance().getAuthUserId());
        assertTrue(AppPreferences.getInstance().isSingleRingNotification());

        CookieManager.getInstance().setCookie("https://staffhub.example", "session=1");
        // After logout the user id reads 0 and the session cookie is gone.
        bridge(activity).postMessage("{\"eventName\":\"userLoggedOut\"}");
        assertEquals(0, AppPreferences.getInstance().getAuthUserId());
        assertNull(CookieManager.getInstance().getCookie("https://staffhub.example"));
    }

    @Test
    public void scannedQrCodeReachesThePage() {
        MainActivity activity = launch(null);
        bridge(activity).postMessage("{\"eventName\":\"scanQrCode\",\"title\":\"Check in\","
                + "\"description\":\"Point at the code\",\"loadingMessage\":\"Loading\"}");
        // runOnUiThread runs at once on the test's main thread, so the scanner launch is already
        // recorded.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Check in", scan.getStringExtra("com.ralvaren.staff.TITLE"));
        assertEquals("Point at the code", scan.getStringExtra("com.ralvaren.staff.DESCRIPTION"));
        assertEquals("Loading", scan.getStringExtra("com.ralvaren.staff.LOADING_MESSAGE"));

        // receiveResult matches the recorded intent to its request code and calls
        // onActivityResult.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("com.ralvaren.staff.QR_CODE", "ROOM-7"));
        // The exact script pins down both the JSON layout and the '*' target origin.
        assertEquals("window.postMessage({\"eventName\":\"qrCodeScanned\",\"qrCode\":\"ROOM-7\"}, '*')",
                webView(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void linksOpenPdfStayOnStaffHostsOrLeave() {
        MainActivity activity = launch(null);
        WebView view = activity.findViewById(R.id.webView);
        WebViewClient client = webView(activity).getWebViewClient();

        // An upper-case extension followed by a query string still counts as a PDF.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://staffhub.example/docs/Plan.PDF?v=2"));
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://staffhub.example/docs/Plan.PDF?v=2", pdf.getStringExtra("com.ralvaren.staff.URL"));

        assertFalse(client.shouldOverrideUrlLoading(view, "https://auth.staffhub.example/x"));
        assertTrue(new DomainStore(activity.getSharedPreferences("alice-domains", Activity.MODE_PRIVATE))
                .getUrls().contains("https://auth.staffhub.example"));
        // This host also stays in the WebView and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://pay.staffhub.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A foreign host is handed out as an ACTION_VIEW intent carrying the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/", outside.getDataString());
    }

    @Test
    public void newerServerVersionShowsDialog() throws Exception {
        MainActivity activity = launch(null);
        try (MockWebServer server = new MockWebServer()) {
            assertEquals(0, versionCheck(activity, server, new MockResponse().setBody("{\"version\":\"21.6.000\"}")));
            assertEquals(0, versionCheck(activity, server, new MockResponse().setResponseCode(500)));
            assertEquals(0, versionCheck(activity, server, new MockResponse().setBody("{\"version\":\"21.6\"}")));
            assertEquals(1, versionCheck(activity, server, new MockResponse().setBody("{\"version\":\"21.6.000.1\"}")));
            assertEquals(2, versionCheck(activity, server, new MockResponse().setBody("{\"version\":\"21.10.1\"}")));
        }
        // The newest dialog's message is update_available filled with the remote version.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Version 21.10.1 is available.", message.getText().toString());
    }

    /** Runs the check through the factory's own client, its host sent to the server; returns the dialogs shown. */
    private static int versionCheck(MainActivity activity, MockWebServer server, MockResponse response)
            throws Exception {
        server.enqueue(response);
        ApiClientFactory factory = new ApiClientFactory();
        // The interceptor sends each request to the mock server while keeping its path, so the
        // headers and path built by the factory's own client are what the server records.
        OkHttpClient client = factory.getHttpClient().newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(server.url(chain.request().url().encodedPath())).build()))
                .build();
        activity.checkForUpdate(factory.getVersionService(client));
        // Blocks until the request reaches the server, which confirms the path and User-Agent.
        RecordedRequest request = server.takeRequest();
        assertEquals("/getLastVersion/com.ralvaren.android.staff.production", request.getPath());
        assertEquals(ApiClientFactory.userAgent, request.getHeader("User-Agent"));
        // Waits until the OkHttp call has completed, so its callback has already posted any dialog
        // before the looper runs.
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        // Running the main looper executes the posted runOnUiThread work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }
}
