/*
 * Presents the entry screen for the verification code sent to the ticket's phone number, with a
 * link that asks for a new code. onCreate builds otpCallback, which resets the request-code views
 * on a result or an error. onResume registers that callback in devicePairService.listeners and
 * replays any stored lastError, and onStop removes it again, so only the visible screen reacts to
 * pairing results. A resume while the device is already paired advances the flow unless the mode
 * is STAND_ALONE; back press advances it with the finish flag set.
 */
package ch.dravitor.mobile.android.ui.input;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;
import ch.dravitor.mobile.android.ui.input.view.PinView;

import app.backend.rest.model.error.ResponseException;
import app.http.config.HttpConfigDefaults;
import app.account.service.AccountService;
import app.customer.serializer.CustomerStorage;
import app.device2.DeviceInfo;
import app.device2.DeviceService;
import app.season.SynchronizeTask;
import app.billing.model.Ticket;
import app.billing.store.PurchaseStore;
import app.ui.base.ResultCallback;
import app.ui.base.callback.ActivityBoundCallback;
import app.input.ui.InputActivityBase;
import app.validation.ValidationLauncher;
import app.error.BaseApplication;
import app.async.future.ListeningExecutorBase;
import app.ui.KeyboardUtils;
import app.inject.annotation.Inject;

import com.google.common.util.concurrent.FutureCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PinInputActivity extends InputActivityBase implements ResultCallback, PinView.OnPinEnteredListener {
    @Inject(R.id.pinInput)
    public PinView pinView;

    @Inject(R.id.pinInputProgressBarForOTP)
    public View vProgressBarForOTP;

    @Inject(R.id.pinInputProgressBar)
    public View vProgressBar;

    @Inject(R.id.pinInputRequestCode)
    public TextView tvRequestCode;

    @Inject
    public ListeningExecutorBase dispatch;

    @Inject
    public DeviceInfo telephonyService;

    @Inject
    public HttpConfigDefaults buildTypeService;

    @Inject
    public DeviceService devicePairService;

    @Inject
    public AccountService customerSyncService;

    @Inject
    public CustomerStorage personalDataStorage;

    @Inject
    public SynchronizeTask synchronizeService;

    @Inject
    public PurchaseStore purchaseStorage;

    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("PinInputActivity");

    /**
     * Restores the entry state after a rejected code: input re-enabled, progress hidden, PIN
     * marked invalid and cleared, the request link shown again and the message attached to the PIN
     * view.
     */
    public static void showOtpError(PinInputActivity activity, String message) {
        activity.pinView.setEnabled(true);
        activity.vProgressBar.setVisibility(View.GONE);

        activity.pinView.setValid(false);
        activity.pinView.requestClear(true);

        activity.tvRequestCode.setVisibility(View.VISIBLE);
        activity.pinView.setError(message);
    }

    @Override
    public Serializable createDefaultModel() {
        return new Ticket();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_pin_input;
    }

    @Override
    public void onResult(Object model) {
        // Replaces the model with the one delivered; a non-Ticket value throws ClassCastException.
        this.model = (Ticket) model;
    }

    @Override
    public void onBackPressed() {
        // Back does not just close the screen: the result intent is created if needed, flagged
        // with "fnshExt" and handed on through proceedToNextStep, and QrScanActivity finishes
        // itself when a returning result carries that flag.
        ensureResultIntent();
        resultIntent.putExtra("fnshExt", true);

        proceedToNextStep();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        ((InputMethodManager) BaseApplication.instance.getSystemService("input_method")).showSoftInput(pinView, InputMethodManager.SHOW_IMPLICIT);

        // Both outcomes reset the request-code views; errors are also passed to errorHandler with
        // the throwable's message, so a failed request leaves the link usable again.
        otpCallback = new ActivityBoundCallback<Void>(this) {
            @Override
            public void onResult(Void result) {
                resetOtpViews();
            }

            @Override
            public void onError2(Throwable error) {
                resetOtpViews();
                errorHandler.handleError(getString(R.string.error), error.getMessage(), error);
            }

            public void resetOtpViews() {
                vProgressBarForOTP.setVisibility(View.GONE);
                tvRequestCode.setEnabled(true);
                tvRequestCode.setVisibility(View.VISIBLE);
            }
        };

        tvRequestCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link and progress swap places while a new code is requested; otpCallback swaps
                // them back when devicePairService reports an outcome.
                tvRequestCode.setEnabled(false);
                tvRequestCode.setVisibility(View.GONE);

                vProgressBarForOTP.setVisibility(View.VISIBLE);

                // The number comes from the Ticket model that PhoneInputActivity filled in
                // onResult.
                String phone = ((Ticket) model).details.phoneNumber;

                if (org.apache.commons.lang3.StringUtils.isNotBlank(phone)) {
                    devicePairService.requestVerification(phone);
                    pinView.requestClear(true);
                    pinView.clearPin();

                } else {
                    // Without a usable number no request is sent; the screen takes the back path
                    // and its finish flag instead.
                    onBackPressed();
                }
            }
        });

        pinView.setOnPinEnteredListener(this);
    }

    /**
     * Created in onCreate, so it exists before onResume registers it and before onStop removes it.
     */
    public ActivityBoundCallback<Void> otpCallback;

    @Override
    public void onResume() {
        super.onResume();

        if(devicePairService != null) {
            // lastError is read but not cleared here, so a stored error is replayed to the
            // callback on every resume while it stays set.
            ResponseException lastError = devicePairService.lastError;
            if (devicePairService.listeners == null) {
                devicePairService.listeners = new ArrayList<>();
            }
            // Added on resume unless already present, and removed in onStop. The list is created here when absent.
            if (!devicePairService.listeners.contains(otpCallback)) {
                // The contains check keeps repeated resumes from adding the same callback twice.
                devicePairService.listeners.add(otpCallback);
            }

            if (lastError != null) {
                otpCallback.onFailure(lastError);
            }
        }

        if(devicePairService != null) {
            // An already paired device skips code entry unless the screen runs STAND_ALONE; a null
            // mode from getRequestType also advances.
            if (devicePairService.isPaired()) {
                if (getRequestType() != ValidationLauncher.ValidationMode.STAND_ALONE) {
                    proceedToNextStep();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(pinView);

        // Removing on stop keeps a hidden screen from receiving pairing results; the list may
        // still be null if onResume never created it.
        List<FutureCallback<Void>> observers = devicePairService.listeners;
        if (observers != null) {
            observers.remove(otpCallback);
        }
    }

    /**
     * Steps run in order: account info is fetched and saved, then synchronization runs and its
     * tickets and timestamp are stored; any exception propagates and skips the later saves.
     */
    public Void syncCustomerData() throws Exception {
        AccountService.AccountResponse accountResponse = customerSyncService.getAccountInfo();

        personalDataStorage.saveCustomer(accountResponse.info);

        SynchronizeTask.SynchronizeResult result = synchronizeService.synchronize();

        purchaseStorage.savePurchases(result.seasonTickets);
        purchaseStorage.setLastSync(result.timestamp);

        return null;
    }

    /**
     * With an intent present the result is the "lngtp" extra as stored, so an absent key yields
     * null rather than STAND_ALONE.
     */
    public ValidationLauncher.ValidationMode getRequestType() {
        Intent intent = getIntent();

        if (intent != null) {
            return (ValidationLauncher.ValidationMode) intent.getExtras().get("lngtp");
        }

        return ValidationLauncher.ValidationMode.STAND_ALONE;
    }

    /**
     * The success screen is started first and then the flow advances; its extras carry the success
     * text, MainActivity as the next screen and the "strMytcks" flag.
     */
    public static void finishWithSuccess(PinInputActivity activity) {
        Intent intent = new Intent(activity, AutoTerminateScreen.class);
        intent.putExtra("text", R.string.login_success);
        intent.putExtra("nxtInt", MainActivity.class);
        intent.putExtra("strMytcks", true);

        activity.startActivity(intent);
        activity.proceedToNextStep();
    }
}
