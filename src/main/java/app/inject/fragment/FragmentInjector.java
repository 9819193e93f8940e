/*
 * Entry point for fragment injection that hands service injection to its FragmentServiceInjector.
 * Its inject method performs no view injection.
 */
package app.inject.fragment;

import app.di.ServiceContainer;
import androidx.fragment.app.Fragment;

public class FragmentInjector {
    /* Field Injector */
    public FragmentServiceInjector serviceInjector = new FragmentServiceInjector();
    public FragmentViewInjector viewInjector = new FragmentViewInjector();

    public void inject(Fragment fragment, ServiceContainer injector) {
        injectServices(fragment, injector);
    }

    /* Fields Inject */
    private void injectServices(Fragment fragment, ServiceContainer injector) {
        serviceInjector.inject(fragment, injector);
    }
}
