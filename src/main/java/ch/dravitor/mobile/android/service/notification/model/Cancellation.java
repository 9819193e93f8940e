/*
 * Wraps a CancellationSignal.OnCancelListener as a value object; the field is public, so it can be
 * reassigned after construction.
 */
package ch.dravitor.mobile.android.service.notification.model;

import android.os.CancellationSignal;

public class Cancellation {

    public CancellationSignal.OnCancelListener cancelListener;

    public Cancellation(CancellationSignal.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public CancellationSignal.OnCancelListener getCancelListener() {
        return cancelListener;
    }
}
