// Stand-in for PayPal's device data-collection SDK, which no registry serves, for this app's
// tests; not the real SDK. It keeps the names under which the app calls it and collects and sends
// nothing: it only hands out the client metadata id that the payment request carries.
package k.a.a.a.a;

/** The environment the collected data would go to. */
public enum a_2 {
    LIVE,
    SANDBOX
}
