/*
 * Sets each Inject-annotated View field declared on the activity's class to the result of
 * findViewById for the annotation's id.
 */
package app.inject.activity;

import android.app.Activity;
import android.view.View;

import app.inject.annotation.Inject;

import java.lang.reflect.Field;

public class ViewFieldInjector {

    public final void injectViews(Activity activity) throws IllegalAccessException {
        Class<?> clazz = activity.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {

            // Take only fields extend Views.
            if (View.class.isAssignableFrom(field.getType()) == false)
                continue;

            Inject injectAnnotation = field.getAnnotation(Inject.class);

            if (injectAnnotation == null)
                continue;

            int viewId = injectAnnotation.value();

            // -1 is the annotation default and means no id was given. Such a field ends the whole
            // call, leaving earlier fields set and later ones untouched.
            if(viewId == -1) {
                throw new IllegalStateException("View is annotated with @Autowire, but no id is specified. Injection will not happen.");
            }

            field.setAccessible(true);

            field.set(activity, activity.findViewById(viewId));

        }
    }
}
