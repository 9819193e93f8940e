/*
 * Sends the system permission request with code 123, the code
 * PermissionHelper.onRequestPermissionsResult checks for.
 */
package app.device2;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionRequester
{
    public static void requestPermissionsFromUi(Activity activity, String[] requestPermissionsArray)
    {
        ActivityCompat.requestPermissions(activity, requestPermissionsArray, 123);
    }
}
