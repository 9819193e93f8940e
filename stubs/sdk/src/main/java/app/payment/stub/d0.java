// Stand-in for the internals of the Samsung Pay SDK, which no registry serves, for this app's
// tests; not the real SDK. Names are those the app uses.
package app.payment.stub;

/** Marks a manager that works through the watch plug-in; this stand-in has none. */
public interface d0 {
}
