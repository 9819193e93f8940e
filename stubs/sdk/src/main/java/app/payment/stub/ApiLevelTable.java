// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import java.util.ArrayList;
import java.util.HashMap;

/** Names of request values that need a higher API level; this stand-in lists none. */
public final class ApiLevelTable {
    private static final ApiLevelTable INSTANCE = new ApiLevelTable();

    /** For each parameter class (simple name), the String fields to check. */
    public final HashMap<String, ArrayList<String>> fieldsByClass = new HashMap<>();
    private final HashMap<String, String> levelByValue = new HashMap<>();

    public static ApiLevelTable getInstance() {
        return INSTANCE;
    }

    /** Whether the value is one that needs a higher API level than is available. */
    public boolean isSupportedApiLevel(Object value) {
        return value instanceof String && levelByValue.containsKey(value);
    }
}
