/*
 * Launches MainActivity on Robolectric and prints the application class, the activity class, the
 * last URL the WebView loaded and each JavaScript interface with its class. main runs the single
 * test through JUnitCore and exits with a status that reflects the result.
 */
package com.ralvaren.android.staff;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralvaren.android.staff.production.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Starts the app on its host, Robolectric: the real AliceStaffApp and the launcher MainActivity,
 * then prints what the screen holds. Run with `mvn -B -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Running through JUnitCore lets a plain main run the Robolectric test without an outside
        // test runner.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when the run has no failures; each failure's trace is printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // Reads the shadow's private map of registered interfaces by reflection, keyed by the name
        // the page uses.
        Map<String, Object> bridges = ReflectionHelpers.getField(webView, "javascriptInterfaces");
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        // Shows which start URL onCreate chose.
        System.out.println("WebView URL: " + webView.getLastLoadedUrl());
        bridges.forEach((name, bridge) ->
                System.out.println("JavaScript interface: " + name + " -> " + bridge.getClass().getName()));
    }
}
