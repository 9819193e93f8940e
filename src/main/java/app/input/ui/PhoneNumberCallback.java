/*
 * Delivers the result of the asynchronous phone-number lookup to PhoneInputActivity: any value,
 * blank included, goes to onPhoneNumberFound, and the keyboard is hidden only for a non-blank
 * number. A failure is only logged, leaving the screen unchanged.
 */
package app.input.ui;

import android.util.Log;

import ch.dravitor.mobile.android.ui.input.PhoneInputActivity;

import app.ui.KeyboardUtils;

import com.google.common.util.concurrent.FutureCallback;

public class PhoneNumberCallback implements FutureCallback {
    public final PhoneInputActivity activity;

    public PhoneNumberCallback(final PhoneInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        String phoneNumber = (String) result;
        PhoneInputActivity.onPhoneNumberFound(this.activity, phoneNumber);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(phoneNumber)) {
            KeyboardUtils.hideKeyboard(this.activity.etPhone);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        Log.e("PhoneInputActivity", "Error getting phone number", error);
    }
}
