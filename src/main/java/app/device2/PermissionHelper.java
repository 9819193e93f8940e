/*
 * Checks runtime permissions for an activity and reports each one to a PermissionCallback as
 * granted, needing a rationale, or denied. requestPermissions posts callbacks for granted and
 * rationale cases to the UI thread and batches the rest into one system request through
 * PermissionRequester with code 123. The activity must pass its onRequestPermissionsResult
 * arguments to the method of that name here, which turns each answer into onGranted or onDenied.
 */
package app.device2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import ch.dravitor.mobile.android.App;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public PermissionHelper() {
    }

    /**
     * Delegates to the varargs method, so the same sorting and callbacks apply to a single
     * permission.
     */
    public void requestPermission(final Activity activity, final PermissionCallback callback, final String permission) {

        requestPermissions(activity, callback, permission);

    }

    public void requestPermissions(final Activity activity, final PermissionCallback callback, final String... permissions) {


        // Holds only permissions that are neither granted nor in need of a rationale; only these
        // are sent to the system.
        List<String> requestPermissions = new ArrayList<String>();

        for (int c = 0; c < permissions.length; ++c) {
            if (!hasPermission(activity, permissions[c])) {
                // the callback explains the permission instead of requesting it
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[c])) {
                    // The loop variable keeps changing, so its current value is copied into a
                    // final local for the Runnable.
                    final int index = c;

                    // Fire callback on ui thread
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onRationale(permissions[index]);
                        }
                    });

                } else {
                    requestPermissions.add(permissions[c]);
                }
            } else {
                final int index = c;

                // Fire callback on ui thread
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onGranted(permissions[index]);
                    }
                });
            }
        }


        // When every permission is granted or needs a rationale the list is empty, no request is
        // made and the user sees no dialog.
        if (requestPermissions.size() > 0) {

            final String[] requestPermissionsArray = new String[requestPermissions.size()];
            requestPermissions.toArray(requestPermissionsArray);

            if (callback == null) {
                throw new NullPointerException();
            }

            // The answer arrives later in the activity's onRequestPermissionsResult, not in this
            // method.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    PermissionRequester.requestPermissionsFromUi(activity, requestPermissionsArray);

                }
            });

        }

    }


    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults, PermissionCallback callback) {


        if (callback != null) {
            // 123 is the code PermissionRequester sends, so answers to other requests made by the
            // activity are ignored.
            if (requestCode == 123) {

                // The arrays are index-aligned: permissions [CAMERA, LOCATION] with results
                // [GRANTED, DENIED] give onGranted(CAMERA) then onDenied(LOCATION); an empty
                // grantResults array produces no callbacks.
                for (int c = 0; c < grantResults.length; ++c) {
                    if (grantResults[c] == PackageManager.PERMISSION_GRANTED) {
                        callback.onGranted(permissions[c]);
                    } else {
                        callback.onDenied(permissions[c]);
                    }
                }

            }
        }


    }


    /**
     * Opens the system details screen for the package named by App.getInstance2(), where a
     * declined permission can be granted by hand.
     */
    public void openAppSettings(Activity activity) {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", App.getInstance2().getPackageName(), null));
        activity.startActivity(myAppSettings);
    }


    public interface PermissionCallback {

        void onDenied(String permission);

        void onGranted(String permission);

        void onRationale(String permission);
    }
}
