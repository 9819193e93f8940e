/*
 * Injects an activity in two steps: services first, then views, each through its own field
 * injector. Each step catches and logs its own exceptions. A failed service lookup therefore does
 * not stop view injection, and no failure reaches the caller.
 */
package app.inject.activity;

import android.app.Activity;
import android.util.Log;

import app.di.ServiceContainer;

public class ServiceInjector {
    /* Field Injector */
    public ServiceFieldInjector serviceInjector = new ServiceFieldInjector();
    public ViewFieldInjector viewInjector = new ViewFieldInjector();

    public void inject(Activity activity, ServiceContainer injector) {
        injectServices(activity, injector);
        injectViews(activity);
    }

    /* Fields Inject */
    private void injectServices(Activity activity, ServiceContainer injector) {
        System.currentTimeMillis();
        try {
            serviceInjector.injectServices(activity, injector);
        } catch (Exception e) {
            // The service injector stops at the first missing service, so fields after it stay
            // unset.
            Log.e("ServiceInjector", "Injection of services failed.", e);
        }
        System.currentTimeMillis();
    }

    private void injectViews(Activity activity){
        System.currentTimeMillis();
        try {
            viewInjector.injectViews(activity);
        } catch (Exception e) {
            // Failures of view injection are only logged, and the activity continues.
            Log.e("ServiceInjector", "Injection of views failed.", e);
        }
        System.currentTimeMillis();
    }
}
