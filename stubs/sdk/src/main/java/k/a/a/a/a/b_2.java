// Stand-in for PayPal's device data-collection SDK, which no registry serves, for this app's
// tests; not the real SDK. It keeps the names under which the app calls it and collects and sends
// nothing: it only hands out the client metadata id that the payment request carries.
package k.a.a.a.a;

/** Thrown for input the collector cannot take, such as a client metadata id that is too long. */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
