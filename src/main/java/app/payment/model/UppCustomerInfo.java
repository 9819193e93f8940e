package app.payment.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** A name and address; the customer's or the shipping one, by the prefix of its keys. */
public final class UppCustomerInfo {
    /** The key suffixes, in the order they are written. */
    static final String[] FIELDS = {"Title", "FirstName", "LastName", "Street", "Street2", "ZipCode", "City", "Country"};

    public final Map<String, String> values;

    public UppCustomerInfo(Map<String, String> values) {
        this.values = values;
    }

    /**
     * Reads the fields under the prefix, e.g. "uppShipping" reads "uppShippingFirstName"; null when
     * none of them is present.
     */
    public static UppCustomerInfo fromJson(JSONObject json, String prefix) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String field : FIELDS) {
            if (json.has(prefix + field)) {
                values.put(field, json.optString(prefix + field));
            }
        }
        return values.isEmpty() ? null : new UppCustomerInfo(values);
    }

    /** The fields under the prefix again, as fromJson read them. */
    public Map<String, String> toMap(String prefix) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            map.put(prefix + entry.getKey(), entry.getValue());
        }
        return map;
    }
}
