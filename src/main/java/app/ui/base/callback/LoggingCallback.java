/*
 * Base FutureCallback that seals onFailure, so every failure passes the security-service check
 * before reaching the subclass's onError. onSuccess is left to subclasses.
 */
package app.ui.base.callback;

import ch.dravitor.mobile.android.App;

import com.google.common.util.concurrent.FutureCallback;

public abstract class LoggingCallback<T> implements FutureCallback<T> {

    public final String tag = "LoggingFutureCallback";


    /**
     * Throws a NullPointerException before forwarding if getSecurityCheckService returns null.
     */
    @Override
    public final void onFailure(Throwable throwable) {
        if (App.getComponent().getSecurityCheckService() == null) {
            throw new NullPointerException();
        }

        onError(throwable);
    }

    abstract public void onError(Throwable throwable);
}
