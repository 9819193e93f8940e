package app.payment.request;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Writes the common parts of the payment server's XML requests. */
public final class ResponseChecker {
    public static final ResponseChecker INSTANCE = new ResponseChecker();

    /** The merchant's key for signing card numbers sent to the alias gateway (HmacMD5). */
    public static final byte[] macKey = "payment-alias-signing-key".getBytes(StandardCharsets.UTF_8);

    private ResponseChecker() {
    }

    /** Appends each entry as an element of its own, e.g. {a=1} as a with the text 1. */
    public static void appendParameters(ResponseChecker checker, XmlBuilder builder, Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            XmlBuilder.appendTextElement(builder, entry.getKey(), entry.getValue(), true, 0);
        }
    }

    /** Appends the merchant's extra parameters; an entry without a value is left out. */
    public static void appendMerchantParameters(ResponseChecker checker, XmlBuilder builder,
            Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getValue() != null) {
                XmlBuilder.appendTextElement(builder, entry.getKey(), entry.getValue(), true, 0);
            }
        }
    }

    /** Appends the second and third reference numbers, each only when set. */
    public static void appendReferences(XmlBuilder builder, String refno2, String refno3) {
        if (refno2 != null) {
            XmlBuilder.appendTextElement(builder, "refno2", refno2, true, 0);
        }
        if (refno3 != null) {
            XmlBuilder.appendTextElement(builder, "refno3", refno3, true, 0);
        }
    }
}
