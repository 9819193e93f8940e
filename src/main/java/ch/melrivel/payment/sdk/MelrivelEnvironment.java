/*
 * Each environment's suffix is appended to the payment app's package name; PROD adds nothing.
 */
package ch.melrivel.payment.sdk;

public enum MelrivelEnvironment {
    DEV(".dev"),
    TEST(".test"),
    DEMO(".demo"),
    INT(".int"),
    PROD(""),
    PAT(".pat"),
    REF(".ref"),
    MAJOR(".major");

    public final String name;

    MelrivelEnvironment (String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
