package app.ui.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ch.dravitor.mobile.android.R;

/**
 * The dialog shown when an identification is not accepted: it says so and has an OK button.
 */
public final class ChooserUtil {

    private ChooserUtil() {
    }

    /** The listener runs whenever the dialog closes, by OK or by back. */
    public static AlertDialog show(Context context, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = builder(context)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)
                .create();
        dialog.show();
        return dialog;
    }

    /** OK and back both cancel the dialog, which runs the listener. */
    public static AlertDialog showCancelableDialog(Context context, DialogInterface.OnCancelListener onCancel) {
        AlertDialog dialog = builder(context)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(onCancel)
                .create();
        dialog.show();
        return dialog;
    }

    private static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.identify_failed_title)
                .setMessage(R.string.identify_failed_message);
    }
}
