/*
 * Immutable key and value pair plus a parameter map; the raw map is stored by reference, not
 * copied.
 */
package app.payment.result;

import java.util.Map;

public final class ParamsRequest {
    public final String key;
    public final String value;
    public final Map<String, String> params;

    public ParamsRequest(String key, String value, Map parameters) {
        this.key = key;
        this.value = value;
        params = parameters;
    }
}
