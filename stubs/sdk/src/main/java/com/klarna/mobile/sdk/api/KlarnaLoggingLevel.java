// Stand-in for the Klarna Mobile SDK, which no registry serves, for this app's tests; not the
// real SDK.
package com.klarna.mobile.sdk.api;

/** How much the SDK logs. */
public enum KlarnaLoggingLevel {
    Off,
    Error,
    Verbose
}
