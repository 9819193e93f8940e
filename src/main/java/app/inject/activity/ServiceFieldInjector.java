/*
 * Fills an activity's non-View fields annotated with Inject by resolving each field's declared
 * type, plus an optional qualifier, from a ServiceContainer and writing the result reflectively.
 * Only fields declared directly on the activity's own class are scanned, so inherited fields are
 * not injected. The first field whose service resolves to null stops the loop with an
 * InjectionException. Fields handled before it stay assigned, and fields after it are not touched.
 */
package app.inject.activity;

import android.app.Activity;
import android.view.View;

import app.di.ServiceContainer;
import app.ui.util.StringHelper;
import app.inject.annotation.Inject;
import app.inject.error.InjectionException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public final class ServiceFieldInjector {
    public ServiceFieldInjector(){

    }
    /* Main */
    public final void injectServices(Activity activity, ServiceContainer services) throws InvocationTargetException, IllegalAccessException, InjectionException {
        Class<?> clazz = activity.getClass();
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
            field.set(activity, service);
        }
    }

    /* Search */
    private Object search(ServiceContainer services, Class<?> fieldType, String qualifier) {
        long startTime = System.currentTimeMillis();
        Object service;
        // An empty qualifier, which is the annotation default, is passed as null, so leaving it
        // out means no qualifier.
        service = services.resolve(fieldType, qualifier != null && qualifier.length() > 0 ? qualifier : null);
        long endTime = System.currentTimeMillis();
        StringHelper.builder("Search for the service: ").append(fieldType).append(" took ")
                .append(endTime - startTime).append(" milliseconds.").toString();
        return service;
    }
}
