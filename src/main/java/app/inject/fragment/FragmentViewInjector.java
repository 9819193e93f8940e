package app.inject.fragment;

import android.view.View;

import app.inject.annotation.Inject;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class FragmentViewInjector {

    /**
     * Injects all views declared as fields of type {@link View} on the given fragment, looking them up in the given view.
     *
     * @param fragment - the fragment on which the fields will be injected
     * @param view - the view used to lookup for the views
     * @throws IllegalAccessException
     */
    public final void injectViews(Fragment fragment, View view) throws IllegalAccessException {
        Class<?> clazz = fragment.getClass();
        Field[] fields = clazz.getDeclaredFields();

        // Only fields declared on the fragment's own class are seen.
        for (Field field : fields) {
            // Take only fields extend Views.
            if (View.class.isAssignableFrom(field.getType()) == false)
                continue;

            Inject injectAnnotation = field.getAnnotation(Inject.class);

            if (injectAnnotation == null)
                continue;

            int viewId = injectAnnotation.value();

            // -1 is the annotation default, meaning no id was given.
            if (viewId == -1) {
                throw new IllegalStateException("View is annotated with @Inject, but no id is specified. Injection will not happen.");
            }

            field.setAccessible(true);
            // The lookup goes through the given view, so it must already be inflated, and an id it
            // does not contain stores null.
            field.set(fragment, view.findViewById(viewId));
        }
    }
}
