/*
 * Lenient readers for JSONObject values that fall back to a default or null instead of throwing
 * when a key is missing or its value has the wrong type.
 */
package app.serial.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonUtils {

    public static final Logger LOG = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Returns d when k is absent; when getBoolean rejects the value, the string from
     * getStringOrNull goes to Boolean.parseBoolean, so "yes" gives false, and a null string gives
     * d.
     */
    public static boolean getBooleanOrDefault(JSONObject o, String k, boolean d) {
        if (o.has(k)) {
            try {
                return o.getBoolean(k);
            } catch (JSONException e) {
                String s = getStringOrNull(o, k);
                if (s != null) {
                    return Boolean.parseBoolean(s);
                } else {
                    return d;
                }
            }
        } else {
            return d;
        }
    }

    /**
     * Returns null both for a missing key and for a value that getString rejects.
     */
    public static String getStringOrNull(JSONObject o, String k) {
        if (o.has(k)) {
            try {
                return o.getString(k);
            } catch (JSONException e) {
                // fall through and return null
            }
        }
        return null;
    }

}
