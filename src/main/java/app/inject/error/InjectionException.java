/*
 * Checked exception thrown when an Inject-annotated service field cannot be resolved.
 */
package app.inject.error;

public class InjectionException extends Exception {
    public InjectionException(String detailMessage) {
        super(detailMessage);
    }
}
