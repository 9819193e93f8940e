/*
 * Void callback that ignores errors and calls the overridable onComplete hook on success.
 */
package app.ui.base.callback;

public class NoOpCallback extends LoggingCallback<Void> {

    @Override
    public void onSuccess(Void result) {
        onComplete();
    }

    @Override
    public void onError(Throwable throwable) {

    }

    public void onComplete() {

    }
}
