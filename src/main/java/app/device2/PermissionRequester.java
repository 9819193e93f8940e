package app.device2;

import android.app.Activity;

import d.i.d.c_2;

public final class PermissionRequester
{
    /**
     * Request code 123 must match the check in onRequestPermissionsResult.
     */
    public static void requestPermissionsFromUi(Activity activity, String[] requestPermissionsArray)
    {
        c_2.n(activity, requestPermissionsArray, 123);
    }
}
