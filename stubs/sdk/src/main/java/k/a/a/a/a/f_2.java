// Stand-in for PayPal's device data-collection SDK, which no registry serves, for this app's
// tests; not the real SDK. It keeps the names under which the app calls it and collects and sends
// nothing: it only hands out the client metadata id that the payment request carries.
package k.a.a.a.a;

/** Who integrates the collector; its version goes into the settings. */
public enum f_2 {
    DEFAULT(10);

    private final int version;

    f_2(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
