/*
 * Base activity that creates an ErrorHandler in onCreate and routes both error methods to it, so
 * subclasses can report errors once super.onCreate has run.
 */
package app.ui.base;

import android.os.Bundle;

import ch.dravitor.mobile.android.R;

public abstract class BaseActivity extends DebugCheckActivity {

    public ErrorHandler errorHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorHandler = new ErrorHandler(this);
    }

    /*
     * Error Handling
     */
    public void showError(Throwable throwable) {
        errorHandler.handleError(getString(R.string.error_global_title), getString(R.string.error_global_message), throwable);
    }

    public void showErrorMessage(int titleResourceId, String msg, Throwable throwable) {
        String title = getString(titleResourceId);
        // Passes null instead of throwable, so handleError shows msg in a plain dialog without
        // logging.
        errorHandler.handleError(title, msg, null);
    }
}
