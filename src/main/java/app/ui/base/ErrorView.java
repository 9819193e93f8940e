package app.ui.base;

/**
 * BaseFragment implements this by forwarding errors to its host activity's ErrorHandler.
 */
public interface ErrorView {

    /**
     * Displays an error that has occurred during an operation. The error may be a network and/or IOException or
     * might be a different exception. The View should use a centralized implementation to handle any
     * kind of exception consistently.
     *
     * @param throwable
     *            An exception that has occurred
     */
    void showError(Throwable throwable);

    /**
     * Displays an error that has occurred during an operation. The error may be a network and/or IOException or
     * might be a different exception. The View should use a centralized implementation to handle any
     * kind of exception consistently.
     *
     * @param titleResourceId
     *            The title of an error message
     * @param msg
     *            An error message description
     * @param throwable
     *            The reason why error is occurred
     */
    void showErrorMessage(int titleResourceId, String msg, Throwable throwable);

    /**
     * BaseFragment implements this as a no-op.
     */
    void init();
}
