package app.ui.input.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;

/**
 * Shows the "required" error on the city layout while the city field is empty and clears it as
 * soon as text is entered, like the required checks of ZipAndCityView.validate.
 */
public class CityTextWatcher implements TextWatcher {
    public final ZipAndCityView zipCityView;
    public final Context context;

    public CityTextWatcher(ZipAndCityView zipCityView, Context context) {
        this.zipCityView = zipCityView;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable.toString().trim())) {
            zipCityView.cityLayout.setError(context.getString(R.string.required));
        } else {
            zipCityView.cityLayout.setError(null);
        }
    }
}
