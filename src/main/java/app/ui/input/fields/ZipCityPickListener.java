/*
 * Fills the zip and city inputs of a ZipAndCityView from a picked suggestion, after forwarding the
 * raw entry to the view's own selection listener, and records the pick as a PostalCodeModel in
 * autoSelected.
 */
package app.ui.input.fields;

import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;
import ch.dravitor.mobile.android.ui.input.view.ZipAutoCompleteView;

public class ZipCityPickListener implements ZipAutoCompleteView.OnZipSelectedListener {
    public final ZipAndCityView zipCityView;

    public ZipCityPickListener(ZipAndCityView zipCityView) {
        this.zipCityView = zipCityView;
    }

    @Override
    public void onZipSelected(String selected) {
        if (zipCityView.selectionListener != null) {
            zipCityView.selectionListener.onZipSelected(selected);
        }

        // splitZipAndCity must return at least two parts: index 0 is the zip and index 1 the city.
        final String[] zipAndCity = zipCityView.splitZipAndCity(selected);
        zipCityView.zipInput.setText(zipAndCity[0]);
        zipCityView.cityInput.setText(zipAndCity[1]);

        zipCityView.autoSelected = new PostalCodeModel("BLT", Integer.parseInt(zipAndCity[0]), zipAndCity[1]);
    }
}
