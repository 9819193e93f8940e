// Stand-in for PayPal's device data-collection SDK, which no registry serves, for this app's
// tests; not the real SDK. It keeps the names under which the app calls it and collects and sends
// nothing: it only hands out the client metadata id that the payment request carries.
package k.a.a.a.a;

/** The outcome of one collection. */
public final class c_2 {
    /** The client metadata id the collection ran under. */
    public final String b;

    public c_2(String clientMetadataId) {
        this.b = clientMetadataId;
    }
}
