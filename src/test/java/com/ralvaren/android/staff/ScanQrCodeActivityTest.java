/*
 * Checks ScanQrCodeActivity under Robolectric. The screen shows the three texts passed in by
 * MainActivity, uses the alice color for its action bar and closes on Up. It asks for camera
 * permission on start; a refusal shows a toast and closes, while a grant keeps the screen open and
 * tries to start the camera.
 */
package com.ralvaren.android.staff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.ralvaren.android.staff.production.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScanQrCodeActivityTest extends AppTestBase {

    /**
     * The exact array expected as the permission request and passed back in each result.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /** Opens the screen as MainActivity does for a scanQrCode event. */
    private static ScanQrCodeActivity open() {
        return Robolectric.buildActivity(ScanQrCodeActivity.class, new Intent()
                .putExtra("com.ralvaren.staff.TITLE", "Check in")
                .putExtra("com.ralvaren.staff.DESCRIPTION", "Point at the code")
                .putExtra("com.ralvaren.staff.LOADING_MESSAGE", "Starting camera")).setup().get();
    }

    @Test
    public void opensWithTheWebAppTexts() {
        ScanQrCodeActivity activity = open();
        assertEquals("Check in", activity.getSupportActionBar().getTitle());
        // Reads the action bar container's private background field by reflection to compare its
        // color.
        ColorDrawable bar = ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(activity.getColor(R.color.alice), bar.getColor());
        assertEquals("Point at the code", ((TextView) activity.findViewById(R.id.descriptionLabel)).getText());
        assertEquals("Starting camera", ((TextView) activity.findViewById(R.id.loadingLabel)).getText());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPermissionIsAskedAndARefusalCloses() throws InterruptedException {
        ScanQrCodeActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(CAMERA, request.requestedPermissions);

        // A denied result shows a toast and finishes the activity.
        activity.onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        ScanQrCodeActivity granted = open();
        // The application is made to hold the camera permission before the granted result is
        // delivered. The request code reused from the first activity matches only while the
        // activity always asks with the same code.
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        granted.onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric offers no camera, so binding fails and is logged; waiting for that log shows
        // the granted path tried to start the camera.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Use case binding failed")));
        assertFalse(granted.isFinishing());
    }
}
