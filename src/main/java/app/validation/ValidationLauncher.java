/*
 * Runs a phone-and-PIN validation flow built on PageFlow. getStepClasses lists the input screens
 * in order. startValidation records the mode, clears the phone number, builds an intent with
 * createIntent, stores the mode under the "lngtp" extra and starts it for result with request code
 * 1002.
 */
package app.validation;

import android.app.Activity;
import android.content.Intent;

import ch.dravitor.mobile.android.ui.input.PhoneInputActivity;
import ch.dravitor.mobile.android.ui.input.PinInputActivity;

import app.ui.base.PageFlow;

import java.util.ArrayList;

public class ValidationLauncher extends PageFlow
{

    public ValidationLauncher.ValidationMode mode;

    public String phoneNumber;

    @Override public void configureIntent(final Intent intent)
    {
        // Writes STAND_ALONE under the same key that startValidation later sets to the chosen
        // mode; a later putExtra with the same key replaces the earlier value.
        intent.putExtra("lngtp", ValidationLauncher.ValidationMode.STAND_ALONE);
    }

    @Override public ArrayList<Class> getStepClasses()
    {
        final ArrayList<Class> pages = new ArrayList<>(10);

        // without a known phone number it has to be entered first
        if (phoneNumber == null)
        {
            pages.add(PhoneInputActivity.class);
        }

        // PIN entry is always the last step, whether or not a phone number is known.
        pages.add(PinInputActivity.class);

        return pages;
    }

    public void startValidation(final Activity activity, final ValidationLauncher.ValidationMode mode)
    {
        this.mode = mode;
        // Clearing the number means getStepClasses includes the phone step unless the number is
        // set again.
        this.phoneNumber = null;
        final Intent intent = createIntent(activity);
        intent.putExtra("lngtp", mode);
        activity.startActivityForResult(intent, 1002);
    }

    public enum ValidationMode
    {
        STAND_ALONE,
        INLINE,
        REQUEST_VALIDATION,
    }
}
