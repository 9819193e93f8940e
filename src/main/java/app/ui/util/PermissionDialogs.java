/*
 * Builds an alert dialog that explains a refused permission, with a Settings button and a Cancel
 * button. showDialog and showRationale both build through buildPermissionDialog and then show the
 * result. buildPermissionDialog alone returns the dialog unshown, so its caller must show it. The
 * Settings button hands the same activity to the permission helper to open the app's settings.
 */
package app.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device2.PermissionHelper;
import ch.dravitor.mobile.android.R;

/**
 * Explains why a refused permission is needed: the title and message given, a Settings button that
 * opens the app's settings and a Cancel button.
 */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /** Builds the dialog without showing it. */
    public static AlertDialog buildPermissionDialog(final PermissionHelper permissionHelper, final Activity activity,
                                                    int titleRes, int messageRes) {
        return new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first, so the dialog is already gone when the user comes back
                        // from the settings screen.
                        dialog.dismiss();
                        permissionHelper.openAppSettings(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /** Builds the dialog and shows it. */
    public static AlertDialog showDialog(PermissionHelper permissionHelper, Activity activity, int titleRes,
                                         int messageRes) {
        AlertDialog dialog = buildPermissionDialog(permissionHelper, activity, titleRes, messageRes);
        dialog.show();
        return dialog;
    }

    /**
     * Does the same as showDialog. The shown dialog is returned so the caller can dismiss it
     * later.
     */
    public static AlertDialog showRationale(PermissionHelper permissionHelper, Activity activity, int titleRes,
                                            int messageRes) {
        return showDialog(permissionHelper, activity, titleRes, messageRes);
    }
}
