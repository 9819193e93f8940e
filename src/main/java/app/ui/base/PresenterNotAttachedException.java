/*
 * Unchecked exception with a fixed message, thrown by Presenter.getView when no view is attached.
 */
package app.ui.base;

public class PresenterNotAttachedException extends RuntimeException {

    @Override
    public String getMessage() {
        return "Call Presenter.attach(V view) before interacting with the view";
    }
}
