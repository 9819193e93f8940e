package app.ui.base.callback;

import ch.dravitor.mobile.android.App;

import g.c.b.d.a.g_2;

public abstract class LoggingCallback<T> implements g_2<T> {

    public final String tag = "LoggingFutureCallback";


    /**
     * Throws a NullPointerException before forwarding if openSplash returns null.
     */
    @Override
    public final void a(Throwable throwable) {
        if (App.getComponent().openSplash() == null) {
            throw new NullPointerException();
        }

        onError(throwable);
    }

    abstract public void onError(Throwable throwable);
}
