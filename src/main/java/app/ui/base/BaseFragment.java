/*
 * Base fragment that injects its dependencies in onCreate, inflates the layout a subclass names,
 * binds its views through the session store's view injector, and sends errors to the host
 * activity's ErrorHandler. The host is captured in onAttach and must be a BaseActivity for the
 * error methods to work.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dravitor.mobile.android.App;

import app.inject.fragment.FragmentViewInjector;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements ErrorView {

    public BaseActivity hostActivity;

    /*
     * UI Initialization
     */

    @Override
    public void init() {
    }

    public abstract int getLayoutResId();


    /*
     * Life cycle
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance2().sessionStore.inject(this, App.getComponent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, because the fragment framework attaches the returned view to
        // the container.
        View v = inflater.inflate(getLayoutResId(), null);

        FragmentViewInjector viewInjector = App.getInstance2().sessionStore.viewInjector;
        if (viewInjector == null) {
            throw new NullPointerException();
        }
        System.currentTimeMillis();
        try {
            // Any injection failure is wrapped in a RuntimeException, and ErrorHandler unwraps one
            // level of cause, so it reports the original exception.
            viewInjector.injectViews(this, v);
        } catch (Exception e) {
            // View injection failures are rethrown
            throw new RuntimeException(e);
        }
        System.currentTimeMillis();

        // Views are bound once injection has returned without throwing.
        return v;
    }

    /*
     * Error Handling
     */

    @Override
    public void showError(Throwable throwable) {
        hostActivity.showError(throwable);
    }


    @Override
    public void showErrorMessage(int titleResourceId, String msg, Throwable throwable) {
        final String title = getResources().getString(titleResourceId);

        // Drops throwable, so the message is shown as given rather than mapped from the exception
        // type.
        showErrorDialog(title, msg, null);
    }

    public void showErrorDialog(String title, String msg, Throwable throwable) {
        hostActivity.errorHandler.handleError(title, msg, throwable);
    }
}
