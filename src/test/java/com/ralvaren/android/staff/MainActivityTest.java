package com.ralvaren.android.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralvaren.android.staff.network.DeviceInfoBridge;
import com.ralvaren.android.staff.network.WebAppBridge;
import com.ralvaren.android.staff.production.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsStaffIndexWithBothBridges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals("https://staffhub.example/mobile/staff/index", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("WebAppBridge") instanceof WebAppBridge);
        assertTrue(webView.getJavascriptInterface("DeviceInfoBridge") instanceof DeviceInfoBridge);
    }
}
