package ch.dravitor.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import app.di.ServiceContainer;
import app.ui.util.AppFlags;

import app.core2.CoreApp;
import app.config.ConfigNode;
import app.error.BaseApplication;
import app.inject.activity.ServiceInjector;
import app.inject.fragment.FragmentInjector;

/**
 * Main application entry point class.
 */
public class App extends CoreApp {

    public ServiceContainer component = new ServiceContainer(this);
    public ServiceInjector screenNavigator = new ServiceInjector();
    public FragmentInjector sessionStore = new FragmentInjector();

    /**
     * Get current {@link App} instance.
     *
     * @return current {@link App} instance
     */
    public static App getInstance2() {
        // The cast assumes the holder contains this App instance; anything else throws
        // ClassCastException.
        return ((App) BaseApplication.instance);
    }

    /**
     * Bind an {@link Activity} to the dependency graph.
     *
     * @param activity activity to bind
     */
    public static void bindActivity(Activity activity) {
        // Populates the activity's @Inject fields, so it must run before those fields are read.
        getInstance2().screenNavigator.inject(activity, getComponent());
    }

    /**
     * Get reference to the main {@link ServiceContainer}.
     *
     * @return application component reference
     */
    public static ServiceContainer getComponent() {
        return getInstance2().component;
    }

    /**
     * Get reference to the current application configuration {@link ConfigNode}.
     *
     * @return Application configuration reference
     */
    public static ConfigNode getConfig() {
        return getComponent().getEnvironmentAwareConfigurationService().resolved;
    }

    /**
     * Perform initial {@link App} configuration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Derived from the manifest's debuggable flag, so it is true only for debuggable builds.
        AppFlags.DEV_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Access the configuration service during startup
        getComponent().getConfigurationService();
        // Set only after the configuration service has been created.
        AppFlags.VALIDATE_SIGNATURE = true;
    }

    /**
     * Open main splash screen.
     */
    public static void openSplash() {
        final Intent intent = new Intent(App.getInstance2().getApplicationContext(), SplashActivity.class);
        // NEW_TASK is required because this starts from the application context. CLEAR_TOP reuses
        // an existing instance and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getInstance2().startActivity(intent);
    }

    /**
     * Start main activity of the application.
     */
    public static void openMain() {
        Intent intent = new Intent(App.getInstance2().getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getInstance2().startActivity(intent);
    }
}
