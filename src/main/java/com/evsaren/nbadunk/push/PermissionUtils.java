/*
 * Requests Android runtime permissions for the Unity game and reports the outcome as the string
 * "PERMISSION_GRANTED" or "PERMISSION_DENIED" to the method permissionRequestCallbackInternal on
 * the Unity object PermissionGranter. grantPermission checks which permissions are already held.
 * When some are missing, it adds a view-less PermissionsFragment whose creation triggers the
 * system request; that fragment's result callback sends the message and removes the fragment. The
 * static resultMap is shared state that grantPermission resets on each call and the helper methods
 * fill per permission. MainPermissionActivity offers a request-and-callback path through
 * ActivityCompat instead of a fragment.
 */
package com.evsaren.nbadunk.push;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionUtils {
    /**
     * Created lazily on the first getInstance call.
     */
    private static PermissionUtils permissionUtils;
    /**
     * Maps a permission name to one of the three constants below. It is created on the first
     * grantPermission call and cleared on each later one, so it holds only the latest request.
     */
    private static HashMap<String, Integer> resultMap;
    /**
     * These are this class's own codes, not PackageManager's values.
     */
    public static final int PERMISSION_DENIED = 0;
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_DENIED_FOREVER = -1;

    private PermissionUtils() {}

    public static PermissionUtils getInstance() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils();
        }
        return permissionUtils;
    }

    public static void grantPermission(Activity activity, String[] permissions) {
        if (resultMap == null) {
            resultMap = new HashMap<>();
        } else {

            resultMap.clear();
        }
        // Only the first entry is prefixed, in the caller's own array: {"CAMERA"} becomes
        // {"android.permission.CAMERA"}. Later entries must already be full names.
        permissions[0] = "android.permission." + permissions[0];

        // Runtime permission checks exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // It contains the permissions that are not already granted
                ArrayList<String> permissionsList = new ArrayList<>();
                for (String permission : permissions) {
                    // Permissions already held are recorded as granted and not requested again, so
                    // only missing ones reach the fragment.
                    if (PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(permission)) {
                        resultMap.put(permission, PERMISSION_GRANTED);
                    } else {
                        permissionsList.add(permission);
                    }
                }
                if (permissionsList.size() > 0) {
                    try {
                        FragmentManager fm = activity.getFragmentManager();
                        Fragment fragment = new PermissionsFragment(permissionsList, activity, fm);
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        // Container id 0 attaches the fragment without a view; it exists only to
                        // receive the permission result.
                        fragmentTransaction.add(0, fragment);
                        fragmentTransaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_DENIED");
                    }
                } else {
                    // Every permission was already held, so Unity is told at once and no dialog is
                    // shown.
                    UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_GRANTED");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure during the checks is reported to Unity as denial.
                UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_DENIED");
            }
        } else {
            // Runtime permissions do not exist before Android 6.0
            UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_GRANTED");
        }
    }

    /**
     * Writes the same value for every given permission into the shared resultMap and returns that
     * map.
     */
    private HashMap<String, Integer> prepareFixedMap(String[] newPermissions, int value) {
        for (String permission : newPermissions) {
            resultMap.put(permission, value);
        }
        return resultMap;
    }

    /**
     * A permission whose result is granted is marked granted. Otherwise it is denied forever when
     * the system would no longer show a rationale, which after a denial means the user chose not
     * to be asked again, and plain denied when a rationale would still be shown.
     */
    private static HashMap<String, Integer> prepareMap(Activity activity, String[] permissionsList, int[] grantResults) {
        for (int i = 0; i < permissionsList.length; i++) {
            if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                resultMap.put(permissionsList[i], PERMISSION_GRANTED);
            } else {
                if (!activity.shouldShowRequestPermissionRationale(permissionsList[i])) {
                    resultMap.put(permissionsList[i], PERMISSION_DENIED_FOREVER);
                } else {
                    resultMap.put(permissionsList[i], PERMISSION_DENIED);
                }
            }
        }
        return resultMap;
    }

    public static void launchAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<this package>" URI so the system opens this app's details screen,
        // where the user can grant a permission that was denied forever.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static class PermissionsFragment extends Fragment {
        /**
         * onRequestPermissionsResult ignores results with any other request code.
         */
        private static final int PERMISSIONS_REQUEST_CODE = 99;
        private ArrayList<String> permissionsList;
        private Activity activity;
        private FragmentManager fm;

        /**
         * Public no-argument constructor that the framework uses when it re-creates a fragment; it
         * leaves the fields unset.
         */
        public PermissionsFragment() {
        }

        public PermissionsFragment(ArrayList<String> permissionsList, Activity activity, FragmentManager fragmentManager) {
            this.permissionsList = permissionsList;
            this.activity = activity;
            this.fm = fragmentManager;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissionStrings = permissionsList.toArray(new String[0]);
            // The request starts as soon as the fragment is created, and the answer comes back to
            // this fragment's onRequestPermissionsResult.
            requestPermissions(permissionStrings, PERMISSIONS_REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_CODE:
                    if (permissions != null && permissions.length >0 && null != grantResults && grantResults.length > 0) {

                        // Only the first permission's result is reported
                        if (activity.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED){
                            // If the permission is held now, the first result is rewritten to this
                            // class's granted code 1 before the three checks below.
                            grantResults[0] = PERMISSION_GRANTED;
                        }

                        if(grantResults[0] == PERMISSION_DENIED){
                            UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_DENIED");
                        }

                        if(grantResults[0] == PERMISSION_GRANTED){
                            UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_GRANTED");
                        }

                        if(grantResults[0] == PERMISSION_DENIED_FOREVER){
                            UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_DENIED");
                        }
                    }

                    // The fragment removes itself after the result whether or not the arrays were
                    // usable, and a failed removal is only printed.
                    try {
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.remove(PermissionsFragment.this);
                        fragmentTransaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public static class MainPermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

        private ArrayList<String> permissionsList;
        private Activity activity;


        public MainPermissionActivity() {

        }

        /**
         * Stores the permissions and the activity through which requestPermissions asks.
         */
        public MainPermissionActivity(ArrayList<String> permissionsList, Activity activity) {
            this.permissionsList = permissionsList;
            this.activity = activity;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        public void requestPermissions() {
            String[] permissionStrings = permissionsList.toArray(new String[0]);
            // The request goes through the stored activity with the fragment's request code 99.
            ActivityCompat.requestPermissions(activity, permissionStrings, PermissionsFragment.PERMISSIONS_REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case PermissionsFragment.PERMISSIONS_REQUEST_CODE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_GRANTED");
                    } else {
                        UnityPlayer.UnitySendMessage("PermissionGranter", "permissionRequestCallbackInternal", "PERMISSION_DENIED");
                    }

                }
                break;

            }

        }
    }
}
