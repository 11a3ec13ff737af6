/*
 * Sets up process-wide state when the application starts. onCreate stores the instance returned by
 * getInstance, initializes ServerConfig, plants two Timber trees, installs a cookie store backed
 * by its own preferences file as the default CookieHandler, and registers a widget provider for
 * local update broadcasts. getInstance returns null until onCreate has run.
 */
package com.ralvaren.android.staff;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvaren.android.staff.storage.CrashlyticsTree;
import com.ralvaren.android.staff.storage.PersistentCookieStore;
import com.ralvaren.android.staff.widget.AliceWidgetProvider;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import timber.log.Timber;

public class AliceStaffApp extends Application {

    private static AliceStaffApp instance;

    public static AliceStaffApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any other setup step, so code run by the later steps can
        // already reach getInstance.
        instance = this;
        ServerConfig.initialize(this);
        Timber.plant(new Timber.DebugTree());
        // Every Timber call goes to both trees; AppTestBase uproots them after each test.
        Timber.plant(new CrashlyticsTree());

        // The store clears its whole preferences file, so it gets a file of its own.
        CookieHandler.setDefault(new CookieManager(
                new PersistentCookieStore(getSharedPreferences("cookies", MODE_PRIVATE)),
                CookiePolicy.ACCEPT_ALL));

        // AlertController sends its widget refresh through the local broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(new AliceWidgetProvider(),
                new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }
}
