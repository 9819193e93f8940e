/*
 * Wraps a map of string keys to string values in a final field and gives it value semantics. Two
 * instances are equal and hash alike whenever their maps hold the same entries.
 */
package app.payment.model;

import java.util.Map;
import java.util.Objects;

/**
 * Klarna payment information.
 */
public final class KlarnaPaymentInfo {
    public static final Companion Companion = new Companion();

    public final Map<String, String> data;

    public KlarnaPaymentInfo(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof KlarnaPaymentInfo))
            return false;
        KlarnaPaymentInfo other = (KlarnaPaymentInfo) obj;
        // Objects.equals lets two null maps count as equal; otherwise the map's own entry-by-entry
        // equality decides.
        if (!Objects.equals(data, other.data))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return "KlarnaPaymentInfo(data=" + data + ')';
    }

    public static final class Companion {
    }
}
