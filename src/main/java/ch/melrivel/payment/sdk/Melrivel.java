/*
 * Headless fragment that hands a code to a separate payment app: payWithCode or registerForUOF
 * stores the code, handler and activity and adds the fragment, and attaching runs the checks and,
 * when they pass, starts the app for a result. The action sent depends on whether it is a payment
 * or a registration, and the reply is mapped to a result, given to the handler, and the fragment
 * removes itself. create stores the environment argument, which attach reads back, falling back to
 * production when it is absent.
 */
package ch.melrivel.payment.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.net.URISyntaxException;

@SuppressWarnings("unused")
public class Melrivel extends Fragment {
    public final String MELRIVEL_ACTION_PAYMENT = "ch.melrivel.action.MELRIVEL_PAYMENT";
    public final String MELRIVEL_ACTION_REGISTER = "ch.melrivel.action.MELRIVEL_UOF_REGISTRATION";
    public final String MELRIVEL_APP_PACKAGE_NAME = "ch.melrivel.payment";
    public final String MELRIVEL_APP_CODE_KEY = "code";
    public final int MELRIVEL_APP_REQUEST_CODE = 123246345;
    /**
     * Equals the platform's RESULT_OK value, so every other result code counts as an error.
     */
    public final int MELRIVEL_APP_SUCCESS_CODE = -1;
    public final static String MELRIVEL_APP_ENVIRONMENT_KEY = "melrivel_environment";
    public MelrivelPayResultHandler _resultHandler;
    public String _code;
    public boolean _isPayment;
    public String _melrivelEnvironment;
    public Activity _openedInActivity;

    public static Melrivel create(MelrivelEnvironment melrivelEnvironment) {
        Melrivel melrivel = new Melrivel();
        Bundle args = new Bundle();
        args.putString(MELRIVEL_APP_ENVIRONMENT_KEY, melrivelEnvironment.getName());
        melrivel.setArguments(args);
        return melrivel;
    }

    /**
     * The handler is called first, then the fragment is removed through the activity given to
     * payWithCode or registerForUOF, or through the attached activity when none was set.
     */
    private void finishWithResult(MelrivelPayResult response) {
        if (isResponseHandlerValid()) _resultHandler.onResultAvailable(response);
        if (_openedInActivity == null) _openedInActivity = getActivity();
        _openedInActivity.getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }

    private String getActionString() {
        return _isPayment ? MELRIVEL_ACTION_PAYMENT : MELRIVEL_ACTION_REGISTER;
    }

    private String getUrlForScreen(String screenName) {
        return "intent://"
                + screenName
                + "#Intent;scheme=melrivel;package="
                + MELRIVEL_APP_PACKAGE_NAME
                + _melrivelEnvironment
                + ";end";
    }

    private Intent createMelrivelIntent(String code) {
        Intent intent = new Intent(getActionString());
        intent.putExtra(MELRIVEL_APP_CODE_KEY, code);
        return intent;
    }

    private boolean isCodeValid() {
        return (null != _code && !_code.isEmpty());
    }

    private boolean isResponseHandlerValid() {
        return null != _resultHandler;
    }

    /**
     * Resolves the screen URI against installed activities; when nothing handles it, the given
     * handler gets the not-installed result. A malformed URI is only printed.
     */
    private void openWithMelrivelScreen(MelrivelScreen screen, MelrivelPayResultHandler resultHandler, Context context) {
        restoreBundleExtras(getArguments());
        try {
            String screenUrl = getUrlForScreen(screen.getName());
            Intent screenIntent = Intent.parseUri(screenUrl, Intent.URI_INTENT_SCHEME);
            if (screenIntent.resolveActivity(context.getPackageManager()) != null) {
                //app installed: open Scheme on a correct screen
                context.startActivity(screenIntent);
            } else {
                //app not installed
                resultHandler.onResultAvailable(MelrivelPayResult.TW_B_APP_NOT_INSTALLED);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * PROD, whose suffix is empty, is the default both without arguments and when the key is
     * missing.
     */
    private void restoreBundleExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this._melrivelEnvironment = savedInstanceState.getString(MELRIVEL_APP_ENVIRONMENT_KEY, MelrivelEnvironment.PROD.getName());
        } else {
            this._melrivelEnvironment = MelrivelEnvironment.PROD.getName();
        }
    }

    private void startMelrivelAppIfInstalled() {
        Intent intent = createMelrivelIntent(_code);
        if (intent != null) {
            // When no app handles the action, finishes at once with the not-installed result
            // instead of starting anything.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                //app installed
                startActivityForResult(intent, MELRIVEL_APP_REQUEST_CODE);
            } else {
                //app not installed
                finishWithResult(MelrivelPayResult.TW_B_APP_NOT_INSTALLED);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to this fragment's own request code are handled; others are ignored.
        if (requestCode == MELRIVEL_APP_REQUEST_CODE) {
            if (resultCode == MELRIVEL_APP_SUCCESS_CODE) {
                finishWithResult(MelrivelPayResult.TW_B_SUCCESS);
            } else {
                finishWithResult(MelrivelPayResult.TW_B_ERROR);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later the framework's onAttach(Context) also calls this method, so the
        // guard keeps the checks from running twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            onAttach();
        }
    }

    /**
     * The fields have to be set before the add is committed, since attaching reads them; the
     * checks and launch happen in onAttach, not here.
     */
    public void payWithCode(String code, MelrivelPayResultHandler responseHandler, Activity activity) {
        _resultHandler = responseHandler;
        _code = code;
        _openedInActivity = activity;
        _isPayment = true;
        activity
                .getFragmentManager()
                .beginTransaction()
                .add(this, "melrivel_fragment")
                .commit();
    }

    public void registerForUOF(String code, MelrivelPayResultHandler responseHandler, Activity activity) {
        _resultHandler = responseHandler;
        _code = code;
        _openedInActivity = activity;
        _isPayment = false;
        activity
                .getFragmentManager()
                .beginTransaction()
                .add(this, "melrivel_fragment")
                .commit();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttach();
    }

    private void onAttach(){
        restoreBundleExtras(getArguments());
        // Checks run in order: a missing handler ends with its own result before the code is
        // looked at, and a null or empty code ends before any app is started.
        if (!isResponseHandlerValid()) {
            /* Invalid response handler */
            finishWithResult(MelrivelPayResult.TW_ANDROID_RESULT_HANDLER_IS_NULL);
        } else if (!isCodeValid()) {
            /* Invalid payment quoting code */
            finishWithResult(MelrivelPayResult.TW_T_CODE_FORMAT_INVALID);
        } else {
            startMelrivelAppIfInstalled();
        }
    }
}
