/*
 * Its constructor accepts a Context and a PreferenceStore and keeps neither of them.
 */
package app.onboarding;

import android.content.Context;

import app.storage.api.PreferenceStore;

public class OnboardingHelper
{
    public OnboardingHelper(final Context context, final PreferenceStore sharedPreferences)
    {
    }
}
