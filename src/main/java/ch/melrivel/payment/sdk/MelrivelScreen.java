/*
 * Screens the payment app can open, each supplying the host part of its intent URI.
 */
package ch.melrivel.payment.sdk;

public enum MelrivelScreen {
    HOMESTREAM("homestream"),
    MARKETPLACE_WELLE7("marketplace/welle7");

    public final String name;

    MelrivelScreen(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
