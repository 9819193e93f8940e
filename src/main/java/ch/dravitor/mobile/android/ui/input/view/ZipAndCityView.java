/*
 * A combined postal code and city form, inflated from a layout, with both fields being
 * ZipAutoCompleteViews inside TextInputLayouts. The zip field gets a focus listener, a text
 * watcher and a pick listener, and the city field gets its own watcher and pick handler, all built
 * with this view. setZipCodes fills both dropdowns from one adapter of model strings and keeps the
 * bare postal codes in zipCodeValues. Values move between the two fields and a single "zip city"
 * string through getZipAndCityCode, setText and splitZipAndCity.
 */
package ch.dravitor.mobile.android.ui.input.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.input.fields.CityTextWatcher;
import app.ui.input.fields.ZipCityPickHandler;
import app.ui.input.fields.ZipCityPickListener;
import app.ui.input.fields.ZipFocusListener;
import app.ui.input.fields.ZipTextWatcher;
import app.ui.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ZipAndCityView extends FrameLayout {


    public TextInputLayout zipLayout, cityLayout;
    public ZipAutoCompleteView zipInput, cityInput;

    public OnZipSelectedListener selectionListener;
    public List<String> zipCodeValues;
    /**
     * Returned by getAutoSelectedModel and never assigned within this class.
     */
    public PostalCodeModel autoSelected;

    public ZipAndCityView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added as this view's only child at the end of the
        // constructor.
        final View zipAndCityLayout = inflater.inflate(R.layout.partial_zip_city, null);
        zipLayout = (TextInputLayout) zipAndCityLayout.findViewById(R.id.partialZipInput);
        cityLayout = (TextInputLayout) zipAndCityLayout.findViewById(R.id.partialCityInput);

        zipInput = (ZipAutoCompleteView) zipLayout.getEditText();
        cityInput = (ZipAutoCompleteView) cityLayout.getEditText();

        // A missing edit text skips its listener setup, but the hints below still require both
        // layouts.
        if(null != zipInput) {
            zipInput.setOnFocusChangeListener(new ZipFocusListener(this));
            zipInput.addTextChangedListener(new ZipTextWatcher(this,context));
            zipInput.setOnZipAutoCompleteSelected(new ZipCityPickListener(this));
        }

        if (null != cityInput) {
            cityInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            cityInput.addTextChangedListener(new CityTextWatcher(this, context));

            cityInput.setOnZipAutoCompleteSelected(new ZipCityPickHandler(
                    this));
        }

        zipLayout.setHint(context.getString(R.string.buy_abo_zip));
        cityLayout.setHint(context.getString(R.string.buy_abo_city));

        addView(zipAndCityLayout);
    }

    public boolean validate() {
        // Checks that both layouts hold a value, using the "required" string as the message.
        return DensityUtils.validateRequired(getContext().getString(R.string.required), cityLayout,
                zipLayout);
    }

    // first word is the zip code, the remaining words form the city
    public final String[] splitZipAndCity(final String zipAndCity) {

        // Splits on single spaces and rejoins the city words with one space each, then drops the
        // trailing space. For example, "8000 Zurich Nord" gives {"8000", "Zurich Nord"}.
        final String[] split = zipAndCity.split(" ");

        final StringBuilder city = new StringBuilder();
        for (int word = 1; word < split.length; word++) {
            city.append(split[word]);
            city.append(" ");

        }

        return new String[] { split[0], city.substring(0, city.length() - 1) };
    }

    public PostalCodeModel getAutoSelectedModel() {
        return autoSelected;
    }

    public TextInputLayout getCityInputLayout() {
        return cityLayout;
    }

    public String getZipAndCityCode(){
        // Joins the raw field texts with one space, the form splitZipAndCity expects. A city
        // containing spaces survives the round trip, while a zip containing spaces does not.
        return zipLayout.getEditText().getText()+" "+cityLayout.getEditText().getText();
    }

    public String getZipAndCityCodeLowerCaseTrimmed() {

        // Trims both parts and lowercases only the city; for example, " 8000 " and "Bern" give
        // "8000 bern".
        return zipLayout.getEditText().getText().toString().trim()+" "+cityLayout.getEditText().getText().toString().trim().toLowerCase();
    }

    public String[] getZipAndCitySeparate(){
        
        return splitZipAndCity(getZipAndCityCode());
    }

    public String getZipCode() {
        return zipLayout.getEditText().getText().toString();
    }

    public TextInputLayout getZipInputLayout() {
        return zipLayout;
    }

    public void setOnZipAutoCompleteSelected(final OnZipSelectedListener listener){
        selectionListener = listener;
    }


    /**
     * Takes "zip city" text: the first word goes to the zip field and the remaining words to the
     * city field.
     */
    public void setText(final String text){
        final String[] splitted = splitZipAndCity(text);
        zipLayout.getEditText().setText(splitted[0]);
        cityLayout.getEditText().setText(splitted[1]);
    }

    public void setZipCodes(final List<PostalCodeModel> zipCodes) {

        // A null list leaves both adapters unchanged. Each model's toString fills the dropdown and
        // its getPostalCode fills zipCodeValues, index for index.
        if (zipCodes != null) {
            zipCodeValues = new ArrayList<String>();

            final String[] values = new String[zipCodes.size()];

            for (int index = 0; index < zipCodes.size(); index++) {
                values[index] = zipCodes.get(index)
                        .toString();

                zipCodeValues.add(String.valueOf(zipCodes.get(index)
                        .getPostalCode()));
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_dropdown_item_1line, values);

            // Both fields share the same adapter, so they offer the same suggestion texts.
            zipInput.setAdapter(adapter);
            cityInput.setAdapter(adapter);

        }
    }

    public static interface OnZipSelectedListener {
        public void onZipSelected(String zipAndCityString);
    }
}
