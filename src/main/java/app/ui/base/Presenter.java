/*
 * Holds the attached view. getView throws PresenterNotAttachedException while no view, or a null
 * view, has been attached.
 */
package app.ui.base;

public abstract class Presenter<V extends ErrorView> {

    public V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() throws PresenterNotAttachedException {
        if (view == null) {
            throw new PresenterNotAttachedException();
        }

        return view;
    }
}
