/*
 * Handles a zip suggestion pick: it first forwards the raw entry to the ZipAndCityView's own
 * selection listener, then splits it into zip and city, fills both inputs and stores the pick as
 * autoSelected.
 */
package app.ui.input.fields;

import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;
import ch.dravitor.mobile.android.ui.input.view.ZipAutoCompleteView;

public class ZipCityPickHandler implements ZipAutoCompleteView.OnZipSelectedListener {

    public final ZipAndCityView zipCityView;

    public ZipCityPickHandler(ZipAndCityView zipCityView) {
        this.zipCityView = zipCityView;
    }

    @Override
    public void onZipSelected(String selected) {
        if (zipCityView.selectionListener != null) zipCityView.selectionListener.onZipSelected(selected);

        String[] zipAndCity = zipCityView.splitZipAndCity(selected);
        zipCityView.zipInput.setText(zipAndCity[0]);
        zipCityView.cityInput.setText(zipAndCity[1]);

        // The zip part must be a parseable integer, or Integer.parseInt throws
        // NumberFormatException before autoSelected is set.
        zipCityView.autoSelected = new PostalCodeModel("BLT", Integer.parseInt(zipAndCity[0]), zipAndCity[1]);
    }
}
