package app.ui.util;

import java.util.Map;

/**
 * Numbers read from parsed JSON objects, whatever numeric type the parser chose (Integer, Long,
 * Double, BigDecimal, ...). A missing or null value gives null.
 */
public final class JsonValues {

    private JsonValues() {
    }

    public static Number getNumber(Map<String, ?> json, String key) {
        Object value = json.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        return Double.valueOf(value.toString());
    }

    public static Double getDouble(Map<String, ?> json, String key) {
        Number number = getNumber(json, key);
        return number == null ? null : number.doubleValue();
    }
}
