/*
 * Hosts the staff web app in a WebView with two JavaScript bridges and a WebViewClient that routes
 * links and remembers the last finished page. onCreate takes the start URL from EXTRA_URL, then
 * the saved last page, then the staff index. onNewIntent reloads only when EXTRA_URL is present.
 * onCreate also registers for push and checks the server version, showing a dialog when a newer
 * one exists. A scanQrCode event from the page opens ScanQrCodeActivity through showLoadingDialog,
 * and onActivityResult posts the scanned code back to the page as a qrCodeScanned message.
 */
package com.ralvaren.android.staff;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.ralvaren.android.staff.network.AliceWebView;
import com.ralvaren.android.staff.network.ApiClientFactory;
import com.ralvaren.android.staff.network.DeviceInfoBridge;
import com.ralvaren.android.staff.network.HostWhitelist;
import com.ralvaren.android.staff.network.UrlUtils;
import com.ralvaren.android.staff.network.VersionService;
import com.ralvaren.android.staff.network.WebAppBridge;
import com.ralvaren.android.staff.network.WebAppCallback;
import com.ralvaren.android.staff.notifications.PushRegistrar;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;
import com.ralvaren.android.staff.storage.DomainStore;
import com.ralvaren.android.staff.storage.FileExtensions;
import com.ralvaren.android.staff.storage.VersionChecker;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Shows the staff web app. A notification or widget tap hands the page to open in EXTRA_URL.
 */
public class MainActivity extends BaseActivity implements WebAppCallback {

    /**
     * Ties the scanner launch in showLoadingDialog to its result in onActivityResult; results
     * carrying any other request code are ignored.
     */
    private static final int SCAN_QR_CODE_REQUEST = 1;

    private AliceWebView webView;
    private DomainStore domainStore;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        domainStore = new DomainStore(getSharedPreferences("alice-domains", MODE_PRIVATE));

        // JavaScript must be enabled for the page to reach the two bridges below, which it calls
        // by the names given as the second argument.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppBridge(this), "WebAppBridge");
        webView.addJavascriptInterface(new DeviceInfoBridge(this), "DeviceInfoBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the load in this WebView; false lets the WebView load the
                // URL itself.
                return openOutside(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Saving each finished page lets a later launch without EXTRA_URL reopen it.
                AppPreferences.getInstance().setLastOpenedUrl(url);
            }
        });

        new PushRegistrar(this).ensureRegistered();
        ApiClientFactory apiClientFactory = new ApiClientFactory();
        // Built from the factory's own HTTP client; tests call checkForUpdate directly with a
        // service that points at a mock server.
        checkForUpdate(apiClientFactory.getVersionService(apiClientFactory.getHttpClient()));

        String url = getIntent().getStringExtra("EXTRA_URL");
        if (url == null) {
            url = AppPreferences.getInstance().getLastOpenedUrl();
        }
        // Start URL precedence is EXTRA_URL, then the saved last page, then the staff index, so a
        // push or widget tap wins over the saved page.
        webView.loadUrl(url != null ? url : UrlUtils.getStaffIndexUrl());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("EXTRA_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * PDFs open in PdfActivity and foreign hosts outside the app; whitelisted hosts and those of
     * the login domain stay in the WebView (false).
     */
    private boolean openOutside(String url) {
        // The extension is compared without regard to case; MainActivityTest expects a link ending
        // in Plan.PDF?v=2 to open in PdfActivity.
        if ("pdf".equalsIgnoreCase(FileExtensions.getFileExtension(url))) {
            startActivity(new Intent(this, PdfActivity.class).putExtra("com.ralvaren.staff.URL", url));
            return true;
        }
        Uri uri = Uri.parse(url);
        // A match on either check keeps the page in the WebView and records its host in
        // domainStore.
        if (HostWhitelist.allowedHosts.contains(uri.getHost())
                || UrlUtils.getLoginHost().equals(UrlUtils.extractHost(uri))) {
            domainStore.addDomain(uri.getHost());
            return false;
        }
        // Any other host is handed to whichever app handles ACTION_VIEW for the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    /**
     * Package-private so tests can pass a VersionService whose client sends requests to a mock
     * server.
     */
    void checkForUpdate(VersionService versionService) {
        new VersionChecker(versionService).checkForUpdate((isAvailable, remoteVersion) -> {
            // The callback can arrive off the main thread, so the dialog is built and shown
            // through runOnUiThread.
            if (isAvailable) {
                runOnUiThread(() -> new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.update_available, remoteVersion))
                        .setPositiveButton(android.R.string.ok, null)
                        .show());
            }
            return null;
        }, () -> null);
    }

    /**
     * Called for a scanQrCode event on a WebView thread.
     */
    @Override
    public void showLoadingDialog(String title, String description, String loadingMessage) {
        // startActivityForResult is moved onto the UI thread, and the three texts from the page
        // travel as extras on the scanner intent.
        runOnUiThread(() -> startActivityForResult(new Intent(this, ScanQrCodeActivity.class)
                .putExtra("com.ralvaren.staff.TITLE", title)
                .putExtra("com.ralvaren.staff.DESCRIPTION", description)
                .putExtra("com.ralvaren.staff.LOADING_MESSAGE", loadingMessage), SCAN_QR_CODE_REQUEST));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request's result or a missing data intent leaves the page
        // untouched.
        if (requestCode != SCAN_QR_CODE_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject()
                    .put("eventName", "qrCodeScanned")
                    .put("qrCode", data.getStringExtra("com.ralvaren.staff.QR_CODE"));
            // The JSONObject's text is placed directly as the message argument; a code of ROOM-7
            // gives window.postMessage({"eventName":"qrCodeScanned","qrCode":"ROOM-7"}, '*'). A
            // null QR_CODE extra removes the key, so the page gets only eventName.
            webView.evaluateJavascript("window.postMessage(" + event + ", '*')", null);
        } catch (JSONException e) {
            // On failure the page receives no message; only a warning is logged.
            Timber.w(e, "Failed to pass the QR code to the page");
        }
    }
}
