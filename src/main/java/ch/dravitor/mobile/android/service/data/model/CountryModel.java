/*
 * Pairs an alpha2 string with a TrilingualText, both set in the constructor; there are no setters,
 * but the public fields can still be reassigned.
 */
package ch.dravitor.mobile.android.service.data.model;

public class CountryModel {

    public String alpha2;
    public TrilingualText trilingualText;

    public CountryModel(String alpha2, TrilingualText trilingualText) {
        this.alpha2 = alpha2;
        this.trilingualText = trilingualText;
    }

    public String getAlpha2() {
        return alpha2;
    }

    public TrilingualText getTrilingualText() {
        return trilingualText;
    }

}
