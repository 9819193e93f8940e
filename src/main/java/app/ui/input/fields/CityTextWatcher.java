package app.ui.input.fields;

import android.content.Context;

import com.google.android.material.textfield.TextInputLayout;

import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;

/**
 * Shows the "required" error on the city layout while the city field is empty and clears it as
 * soon as text is entered, like the required checks of ZipAndCityView.validate.
 */
public class CityTextWatcher extends ZipTextWatcher {

    public CityTextWatcher(ZipAndCityView zipCityView, Context context) {
        super(zipCityView, context);
    }

    @Override
    public TextInputLayout layout() {
        return zipCityView.cityLayout;
    }
}
