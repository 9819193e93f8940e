/*
 * Holds one mutable static switch, enabled, which starts as false.
 */
package app.payment.klarna;

public final class Flags {
    public static boolean enabled;

    static {
        new Flags();
    }
}
