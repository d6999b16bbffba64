/*
 * Tests PermissionUtils.grantPermission, which takes short permission names and reports the
 * outcome as a message to the Unity object PermissionGranter. The tests read these messages from
 * UnityPlayer.sentMessages. A permission already granted is reported at once. A missing one is
 * requested through a fragment with request code 99, and that fragment's
 * onRequestPermissionsResult reports the outcome and removes the fragment. launchAppSettings is
 * checked through the intent it starts.
 */
package com.evsaren.nbadunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.evsaren.nbadunk.push.PermissionUtils;
import com.quadavan.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runtime permissions for the Unity side, reported to "PermissionGranter"; app settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();

    private Activity activity;

    @Before
    public void setUp() {
        // launchApp returns the foreground activity. Clearing the messages afterwards makes
        // lastResult see only what this test causes.
        activity = SdkTestSupport.launchApp();
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Returns the payload of the newest message after checking its target object and method. It
     * throws IndexOutOfBoundsException when nothing was sent.
     */
    private String lastResult() {
        String[] message = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("PermissionGranter", message[0]);
        assertEquals("permissionRequestCallbackInternal", message[1]);
        return message[2];
    }

    @Test
    public void grantedPermissionIsReportedAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // "CAMERA" is a short name. The request checked below shows that it is expanded to
        // Manifest.permission.CAMERA.
        PermissionUtils.grantPermission(activity, new String[]{"CAMERA"});
        assertEquals("PERMISSION_GRANTED", lastResult());
    }

    @Test
    public void missingPermissionIsRequestedThroughTheHeadlessFragment() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionUtils.grantPermission(activity, new String[]{"CAMERA"});
        // The fragment is added in a transaction. Running pending transactions attaches it, so its
        // permission request has gone out before the checks.
        activity.getFragmentManager().executePendingTransactions();

        // a fragment's request goes out as the package manager's permission dialog
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(99, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Nothing is reported to Unity while the request is pending.
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        Fragment fragment = activity.getFragmentManager().getFragments().get(0);
        // The permission is granted in the shadow as well as in the result array, so both sources
        // agree on granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment.onRequestPermissionsResult(99, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("PERMISSION_GRANTED", lastResult());
        // The fragment removes itself after reporting. That removal is also a transaction and must
        // be run before the list can be empty.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void refusedPermissionIsReportedDenied() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionUtils.grantPermission(activity, new String[]{"CAMERA"});
        activity.getFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getFragmentManager().getFragments().get(0);
        // A denied result must be reported as PERMISSION_DENIED.
        fragment.onRequestPermissionsResult(99, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("PERMISSION_DENIED", lastResult());
    }

    @Test
    public void launchAppSettingsOpensTheAppsDetails() {
        PermissionUtils.launchAppSettings(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the package URI of the app id com.evsaren.nbadunk.
        assertEquals(Uri.fromParts("package", "com.evsaren.nbadunk", null), settings.getData());
    }
}
