package ch.dravitor.mobile.android.service.notification.model;

import androidx.appcompat.app.AlertDialog;

/**
 * Keeps an AlertDialog and a PullMessage together as one value; both fields are public and can be
 * reassigned.
 */
public class DialogAndMessage {

    public AlertDialog dialog;
    public PullMessage message;

    public DialogAndMessage(AlertDialog dialog, PullMessage message) {
        this.dialog = dialog;
        this.message = message;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public PullMessage getMessage() {
        return message;
    }
}
