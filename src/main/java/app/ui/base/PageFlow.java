/*
 * Builds the intent for a multi-screen flow. It starts the first step class, stores the full step
 * list under "bextStp", then lets configureIntent add extras. An empty list throws.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PageFlow {

    public Intent createIntent(Activity activity) {
        ArrayList<Class> steps = getStepClasses();
        Intent intent = new Intent(activity, steps.get(0));
        intent.putExtra("bextStp", steps);

        configureIntent(intent);

        return intent;
    }

    public abstract ArrayList<Class> getStepClasses();

    public abstract void configureIntent(Intent intent);
}
