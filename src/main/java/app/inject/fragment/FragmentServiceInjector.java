/*
 * Injects services into a fragment's own declared non-View fields marked Inject, resolving each by
 * its field type and an optional qualifier from a ServiceContainer. inject wraps injectServices
 * and logs any Exception instead of rethrowing it, so callers see no injection failure.
 * injectServices itself stops at the first service that resolves to null, throwing
 * InjectionException. Fields before that one stay assigned, and later fields are not set.
 */
package app.inject.fragment;

import android.util.Log;
import android.view.View;

import app.di.ServiceContainer;
import app.ui.util.StringHelper;
import app.inject.annotation.Inject;
import app.inject.error.InjectionException;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class FragmentServiceInjector {

    public void inject(Fragment fragment, ServiceContainer services) {
        System.currentTimeMillis();
        // This warning is logged on every call, before injection starts.
        Log.w("FragmentServiceInj", "rootView is ignored.");
        try {
            injectServices(fragment, services);
        } catch (Exception e) {
            Log.e("FragmentServiceInj", "Injection of services failed.", e);
        }
        System.currentTimeMillis();
    }

    /* Main */
    public final void injectServices(Fragment fragment, ServiceContainer services) throws InvocationTargetException, IllegalAccessException, InjectionException {
        Class<?> clazz = fragment.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // Take only fields not extend Views.
            if (View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            // Look for @Inject fields.
            Inject serviceAnnotation = field.getAnnotation(Inject.class);
            if (serviceAnnotation == null) {
                continue;
            }
            String qualifier = serviceAnnotation.qualifier();

            // Now inject the object into the field.
            Object service = search(services, field.getType(), qualifier);
            if (service == null) {
                throw new InjectionException("The required service for '" + field.getName() + "' can not be injected." +
                        "Service can not be found.");
            }
            // setAccessible allows private fields to be written.
            field.setAccessible(true);
            field.set(fragment, service);
        }
    }

    /* Search */
    private Object search(ServiceContainer services, Class<?> fieldType, String selector) {
        long startTime = System.currentTimeMillis();
        Object service;
        // An empty selector, which is the annotation default, becomes null, so no qualifier is
        // passed.
        service = services.resolve(fieldType, selector != null && selector.length() > 0 ? selector : null);
        long endTime = System.currentTimeMillis();
        StringHelper.builder("Search for the service: ").append(fieldType).append(" took ")
                .append(endTime - startTime).append(" milliseconds.").toString();
        return service;
    }
}
