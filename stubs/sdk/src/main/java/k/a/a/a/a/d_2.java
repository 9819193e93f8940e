// Stand-in for PayPal's device data-collection SDK, which no registry serves, for this app's
// tests; not the real SDK. It keeps the names under which the app calls it and collects and sends
// nothing: it only hands out the client metadata id that the payment request carries.
package k.a.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

/** The collector; one per process. */
public final class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private static final int MAX_ID_LENGTH = 32;

    private e_2 settings;

    private d_2() {
    }

    public static d_2 b() {
        return INSTANCE;
    }

    /** Sets the collector up; a later call replaces the settings. */
    public void c(e_2 settings) {
        this.settings = settings;
    }

    /**
     * Collects under the given client metadata id, or under a new one when it is null. An empty id,
     * one longer than 32 characters, or a collector not set up is refused with {@link b_2}.
     */
    public c_2 a(Context context, String clientMetadataId, HashMap<String, String> additionalData) throws b_2 {
        if (settings == null) {
            throw new b_2("The collector is not set up.");
        }
        if (clientMetadataId == null) {
            return new c_2(UUID.randomUUID().toString().replace("-", ""));
        }
        if (clientMetadataId.isEmpty() || clientMetadataId.length() > MAX_ID_LENGTH) {
            throw new b_2("The client metadata id must have 1 to " + MAX_ID_LENGTH + " characters.");
        }
        return new c_2(clientMetadataId);
    }
}
