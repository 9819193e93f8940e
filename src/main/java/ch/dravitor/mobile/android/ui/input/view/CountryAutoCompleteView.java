/*
 * A spinner of country names. populate turns each CountryModel's trilingual text into a display
 * name and installs a TextItemAdapter, and setEnabled passes the enabled state on to that adapter.
 */
package ch.dravitor.mobile.android.ui.input.view;

import android.content.Context;
import android.util.AttributeSet;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.CountryModel;

import androidx.appcompat.widget.AppCompatSpinner;

import app.resource.TrilingualTextResolver;
import app.ui.input.fields.TextItemAdapter;

import java.util.List;

public class CountryAutoCompleteView extends AppCompatSpinner {

    public TextItemAdapter<String> adapter;

    public CountryAutoCompleteView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public final void setup() {
    }

    public void populate(List<CountryModel> countries, TrilingualTextResolver resolver) {
        // A null list leaves any earlier adapter in place. Names keep the list's order, index for
        // index.
        if (countries != null) {

            String[] countryNames = new String[countries.size()];

            // The target language comes from the app's locale string resource, while "de" is
            // passed as the resolver's first argument for every country.
            String language = getContext().getString(R.string.locale);

            for (int index = 0; index < countries.size(); index++) {
                countryNames[index] = resolver.resolve("de", language, countries.get(index).getTrilingualText());
            }

            adapter = new TextItemAdapter<>(getContext(), R.layout.country_item, R.id.countryInternalName, countryNames);

            setAdapter(adapter);

        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        adapter.enabled = isEnabled;
    }
}
