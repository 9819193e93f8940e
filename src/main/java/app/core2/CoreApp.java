/*
 * Application class that exposes the instance held in BaseApplication.instance as a CoreApp or a
 * Context. On creation it runs the parent setup and then DeviceKeyHolder.warmUp.
 */
package app.core2;

import android.content.Context;

import app.crypto.DeviceKeyHolder;
import app.error.BaseApplication;
import app.error.ExceptionHandlingApp;
import app.util2.EmptyMapHolder;

public class CoreApp extends ExceptionHandlingApp {

    /**
     * The cast throws ClassCastException if the held instance is not a CoreApp.
     */
    public static CoreApp getInstance() {
        return (CoreApp) BaseApplication.instance;
    }

    /**
     * Returns the same object as getInstance, typed as Context.
     */
    public static Context getContext() {
        return getInstance();
    }

    public CoreApp() {
        new EmptyMapHolder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceKeyHolder.warmUp();
    }

}
