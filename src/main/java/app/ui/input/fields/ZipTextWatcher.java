package app.ui.input.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;

/**
 * Shows the "required" error on the zip layout while the zip field is empty and clears it as soon
 * as text is entered, like the required checks of ZipAndCityView.validate. The suggestions
 * themselves are filtered by the field's adapter.
 */
public class ZipTextWatcher implements TextWatcher {
    public final ZipAndCityView zipCityView;
    public final Context context;

    public ZipTextWatcher(ZipAndCityView zipCityView, Context context) {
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
            layout().setError(context.getString(R.string.required));
        } else {
            layout().setError(null);
        }
    }

    /** The layout whose field this watches. */
    public TextInputLayout layout() {
        return zipCityView.zipLayout;
    }
}
