/*
 * Switches city auto-completion on or off as the zip field gains or loses focus.
 */
package app.ui.input.fields;

import android.text.TextUtils;
import android.view.View;

import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;

public class ZipFocusListener implements View.OnFocusChangeListener {
    public final ZipAndCityView zipView;

    public ZipFocusListener(ZipAndCityView zipView) {
        this.zipView = zipView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // City auto-completion is turned off when the entered zip code is not a known one.
        final CharSequence zipCodeText = zipView.zipInput.getText();
        // Leaving a non-empty field turns it off only when a non-empty zip list lacks the text:
        // with zips 8000 and 3000, leaving 1234 disables it, while leaving 8000 keeps the current
        // state. Gaining focus, or an empty field, re-enables it.
        if (!hasFocus && !TextUtils.isEmpty(zipCodeText)) {
            if (zipView.zipCodeValues != null && !zipView.zipCodeValues.isEmpty() && !zipView.zipCodeValues.contains(zipCodeText.toString())) {
                zipView.cityInput.setAutoCompleteEnabled(false);
            }
        } else {
            zipView.cityInput.setAutoCompleteEnabled(true);
        }
    }
}
