package com.ralvaren.android.staff;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvaren.android.staff.notifications.PushNotificationService;
import com.ralvaren.android.staff.storage.AppPreferences;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import timber.log.Timber;

/**
 * Each test gets a new application, but the app's singletons are static: they are dropped after
 * each test so that the next one builds them on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropSingletons() {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(AlertController.class, "instance", null);
        ReflectionHelpers.setStaticField(PushNotificationService.class, "channel", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Timber.uprootAll();
    }

    /** Lets the main thread run until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
