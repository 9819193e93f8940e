// Stand-in for the Google Pay API (play-services-wallet) for this app's tests; not the real SDK.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Turns the outcome of a payment-data task into an activity result for the given request code:
 * RESULT_OK with the payment data, RESULT_CANCELED when the user cancelled, RESULT_ERROR with the
 * status otherwise. The result comes back through PaymentSheetActivity, as from a payment sheet.
 */
public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.statusCode";
    static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.common.api.AutoResolveHelper.statusMessage";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, completed -> {
            Intent data = new Intent();
            int resultCode;
            if (completed.isSuccessful()) {
                completed.getResult().putIntoIntent(data);
                resultCode = Activity.RESULT_OK;
            } else {
                Exception exception = completed.getException();
                Status status = exception instanceof ApiException
                        ? new Status(((ApiException) exception).getStatusCode(), exception.getMessage())
                        : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(exception));
                if (status.getStatusCode() == CommonStatusCodes.CANCELED) {
                    resultCode = Activity.RESULT_CANCELED;
                } else {
                    data.putExtra(EXTRA_STATUS_CODE, status.getStatusCode());
                    data.putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
                    resultCode = RESULT_ERROR;
                }
            }
            activity.startActivityForResult(new Intent(activity, PaymentSheetActivity.class)
                    .putExtra(PaymentSheetActivity.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(PaymentSheetActivity.EXTRA_RESULT_DATA, data), requestCode);
        });
    }

    /** The status of a failed request, or null when the result carries none. */
    public static Status getStatusFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR),
                data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
