/*
 * Serializable value holding a company string, a numeric postal code and a city.
 */
package ch.dravitor.mobile.android.service.data.model;

import java.io.Serializable;

public class PostalCodeModel implements Serializable {

    public String company;
    public int postalCode;
    public String city;

    public PostalCodeModel(String company, int postalCode, String city) {
        this.company = company;
        this.postalCode = postalCode;
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public int getPostalCode() {
        return postalCode;
    }

    /**
     * Gives the postal code, one space and the city, leaving out the company, e.g. 4051 and
     * "Basel" give "4051 Basel".
     */
    @Override
    public String toString() {
        return this.postalCode + " " + this.city;
    }

}
