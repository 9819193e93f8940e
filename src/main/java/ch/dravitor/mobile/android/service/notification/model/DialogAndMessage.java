package ch.dravitor.mobile.android.service.notification.model;

import d.b.k.h_2;

/**
 * Keeps an h_2 and a PullMessage together as one value; both fields are public and can be
 * reassigned.
 */
public class DialogAndMessage {

    public h_2 dialog;
    public PullMessage message;

    public DialogAndMessage(h_2 dialog, PullMessage message) {
        this.dialog = dialog;
        this.message = message;
    }

    public h_2 getDialog() {
        return dialog;
    }

    public PullMessage getMessage() {
        return message;
    }
}
