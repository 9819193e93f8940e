/*
 * Collects a phone number, sends it to the device-pairing service for verification and carries it
 * in the Ticket model to the next input step. On every resume the activity checks
 * READ_PHONE_STATE, and once it is held or granted, startPhoneLookup prefills the "+41 " prefix,
 * raises the keyboard and, when allowed, reads the device line number into a fresh AsyncRequest.
 * The same lookup can skip the screen entirely for a paired device, using the stored token as the
 * number. onClick validates the typed text, and onResult copies the last submitted number into the
 * ticket details.
 */
package ch.dravitor.mobile.android.ui.input;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;

import app.device2.DeviceInfo;
import app.device2.DeviceService;
import app.device2.PermissionHelper;
import app.permission.session.CredentialStore;
import app.billing.model.Ticket;
import app.ui.base.AsyncRequest;
import app.ui.base.ResultCallback;
import app.input.ui.InputActivityBase;
import app.input.ui.PhoneNumberCallback;
import app.ui.util.PermissionDialogs;
import app.validation.ValidationLauncher;
import app.error.BaseApplication;
import app.env.EnvironmentProvider;
import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;
import app.inject.annotation.Inject;

import java.io.Serializable;

/**
 * Acts as the click listener whose onClick reads etPhone, and as the ResultCallback that receives
 * the Ticket model and fills in its phone number.
 */
public class PhoneInputActivity extends InputActivityBase implements View.OnClickListener, ResultCallback {
    /**
     * Last number taken from the field by onClick or from the stored token in startPhoneLookup;
     * onResult writes it into the ticket, so it stays null there if neither has run.
     */
    public String phoneNumber;

    @Inject(R.id.phoneInput)
    public TextInputEditText etPhone;

    @Inject(R.id.phoneInputContainer)
    public ViewGroup llPhoneContainer;

    @Inject
    public PermissionHelper permissionService;

    @Inject
    public EnvironmentProvider buildTypeService;

    @Inject
    public DeviceInfo telephonyService;

    @Inject
    public CredentialStore deviceInfoStorage;

    @Inject
    public DeviceService devicePairService;

    /**
     * Created on the first showPermissionDialog call and reused afterwards, so repeated denials
     * show one dialog instance.
     */
    public AlertDialog permissionDialog;

    /**
     * Replaced on every startPhoneLookup call; its future is what receives the line number read
     * from the device.
     */
    public AsyncRequest phoneStateHelper;
    /**
     * Keeps the runtime request for the number permission to a single attempt per activity
     * instance, even though startPhoneLookup runs again on every resume.
     */
    private boolean phoneNumbersRequested;



    @Override
    public Intent decorateIntent(Intent intent) {
        // Forwards the mode this screen was started with, under the same key getRequestType reads,
        // so the next step sees the same validation mode.
        intent.putExtra("lngtp", this.getRequestType());
        return intent;
    }

    @Override
    public Serializable createDefaultModel() {
        return new Ticket();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_input;
    }

    @Override
    public void onClick(View view) {
        // Only plain spaces are removed, so "+41 79 123 45 67" becomes "+41791234567" (12
        // characters) before any check runs.
        String phoneNumber = etPhone.getText().toString();

        // strip whitespaces
        phoneNumber = phoneNumber.replace(" ", "");

        // Stored before any check, so onResult copies the last submitted text even when it is
        // rejected.
        this.phoneNumber = phoneNumber;

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(phoneNumber)) {
            // Rejects the bare prefix and anything of 11 characters or fewer: "+4179123456" (11)
            // shows the invalid message, while "+41791234567" (12) goes on to verification.
            if (phoneNumber == null || "+41".equals(phoneNumber.trim()) || phoneNumber.length() <= 11) {
                etPhone.setError(getString(R.string.phone_number_invalid));
                return;
            }

            // setResultDate and proceedToNextStep run only if requestVerification returns
            // normally; any exception leaves the user on this screen with the invalid-number
            // error.
            try {
                this.devicePairService.requestVerification(phoneNumber);
                setResultDate(phoneNumber);
                proceedToNextStep();
            } catch (Exception e) {
                etPhone.setError(this.getString(R.string.phone_number_invalid));
            }
        } else {
            // Reached when the field is empty or held only spaces, since the spaces were stripped
            // before this test.
            etPhone.setError(getString(R.string.phone_input_empty_error));
        }
    }

    @Override
    public void onResult(Object model) {
        // The cast throws ClassCastException for any model that is not a Ticket.
        Ticket ticket = (Ticket) model;
        ticket.details.phoneNumber = this.phoneNumber;
        this.model = ticket;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionService interprets the result; a grant refreshes the shared telephony data
        // before restarting the lookup, while denial and rationale both show the permission
        // dialog.
        permissionService.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                App.getComponent().getTelephonyService().refresh();
                onPermissionGranted(PhoneInputActivity.this);
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDialog(PhoneInputActivity.this);
            }

            @Override
            public void onRationale(String permission) {
                showPermissionDialog(PhoneInputActivity.this);
            }
        });
    }

    /**
     * The first call builds the dialog and stores it. Every call shows it.
     */
    public static void showPermissionDialog(PhoneInputActivity activity) {
        if (activity.permissionDialog == null) {
            activity.permissionDialog = PermissionDialogs.buildPermissionDialog(activity.permissionService,
                    activity,
                    R.string.phone_permission_required_title,
                    R.string.phone_permission_required_message);
            activity.permissionDialog.show();
        } else {
            activity.permissionDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the lookup repeats after returning to this screen; the prefill
        // check in startPhoneLookup keeps a number the user already typed.
        if (permissionService.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
            App.getComponent().getTelephonyService().refresh();
            startPhoneLookup();
        } else {
            permissionService.requestPermission(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    // Only READ_PHONE_STATE restarts the lookup; a grant reported for any other
                    // permission is handled like a denial.
                    if ("android.permission.READ_PHONE_STATE".equals(permission)) {
                        App.getComponent().getTelephonyService().refresh();
                        onPermissionGranted(PhoneInputActivity.this);
                    } else {
                        showPermissionDialog(PhoneInputActivity.this);
                    }
                }

                @Override
                public void onDenied(String permission) {
                    showPermissionDialog(PhoneInputActivity.this);
                }

                @Override
                public void onRationale(String permission) {
                    showPermissionDialog(PhoneInputActivity.this);
                }
            }, "android.permission.READ_PHONE_STATE");
        }
    }

    public static void onPermissionGranted(PhoneInputActivity activity) {
        activity.startPhoneLookup();
    }

    public static void onPhoneNumberFound(PhoneInputActivity activity, String phoneNumber) {
        activity.setPhoneText(phoneNumber);
    }

    /**
     * With an intent present the result is the "lngtp" extra as stored; an absent key yields null,
     * and callers comparing with != STAND_ALONE treat that null as a non-stand-alone mode.
     */
    public ValidationLauncher.ValidationMode getRequestType() {
        Intent intent = getIntent();

        if (intent != null) {
            return (ValidationLauncher.ValidationMode) intent.getExtras().get("lngtp");
        }

        return ValidationLauncher.ValidationMode.STAND_ALONE;
    }

    public final void startPhoneLookup() {
        // Prefills the country prefix unless a number is already typed. Left as is, it is the
        // "+41" that onClick rejects.
        String typed = etPhone.getText() == null ? "" : etPhone.getText().toString().replace(" ", "");
        // After spaces are stripped, the "+41 " prefill reads as "+41", so a field holding only
        // the prefix counts as empty and is prefilled and looked up again.
        boolean fieldEmpty = typed.isEmpty() || "+41".equals(typed);
        if (fieldEmpty) {
            setPhoneText("+41 ");
        }

        InputMethodManager inputMethodManager = (InputMethodManager) BaseApplication.instance.getSystemService("input_method");
        inputMethodManager.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);

        // The callback wraps this activity; what it does with the delivered number is left to
        // PhoneNumberCallback.
        phoneStateHelper = new AsyncRequest(this, new PhoneNumberCallback(this));

        String permission;
        // From Android 10 (Q) reading the line number needs READ_PHONE_NUMBERS; earlier releases
        // use READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = "android.permission.READ_PHONE_NUMBERS";
        } else {
            permission = "android.permission.READ_PHONE_STATE";
        }

        boolean granted = true;
        // Anything but PERMISSION_GRANTED counts as not granted. The permission is requested once,
        // with code 123, and the line number is not read in this call.
        if (androidx.core.content.ContextCompat.checkSelfPermission(phoneStateHelper.activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!phoneNumbersRequested) {
                phoneNumbersRequested = true;
                // The answer arrives through onRequestPermissionsResult, which passes it to
                // permissionService and restarts the lookup on a grant.
                androidx.core.app.ActivityCompat.requestPermissions(phoneStateHelper.activity, new String[]{permission}, 123);
            }
            granted = false;
        }

        // The line number is read only with the permission held and the field still empty, so a
        // typed number is never overwritten by this path.
        if (granted && fieldEmpty) {
            DeviceInfo deviceInfo = App.getComponent().getTelephonyService();
            // The TelephonyManager is fetched lazily and cached on the shared DeviceInfo, so later
            // lookups reuse it.
            if (deviceInfo.telephonyManager == null) {
                deviceInfo.telephonyManager = (TelephonyManager) deviceInfo.context.getSystemService("phone");
            }
            String line1Number = deviceInfo.telephonyManager.getLine1Number();
            // The value is handed over unchecked, so a null or empty line number also reaches the
            // future.
            phoneStateHelper.future.onSuccess(line1Number);
        }

        // skip the phone input if the device is already paired
        if (getRequestType() != ValidationLauncher.ValidationMode.STAND_ALONE && (devicePairService.isPaired()
                || ((PublicPreferences) deviceInfoStorage.session).getPreferences().getBoolean("aajsMAjsdmdn", false)
                && getRequestType() == ValidationLauncher.ValidationMode.REQUEST_VALIDATION)) {
            // The skip condition reads as: mode not STAND_ALONE and (device paired, or the stored
            // flag set while the mode is REQUEST_VALIDATION), because && binds tighter than ||.
            try {
                // A StorageException from getToken lands in the empty catch, so the screen simply
                // stays open for manual input.
                this.phoneNumber = this.deviceInfoStorage.getToken();

                // An empty token skips verification but still advances and closes this screen.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(phoneNumber)) {
                    this.devicePairService.requestVerification(phoneNumber);
                    setResultDate(phoneNumber);
                }

                proceedToNextStep();
                // Finishing removes this screen so back navigation does not return to the skipped
                // input.
                finish();
            } catch (StorageException e) {

            }
        }
    }

    /**
     * Blank values are ignored, and the caret is moved to the end so typing continues after the
     * inserted number.
     */
    public final void setPhoneText(String phoneNumber) {
        if (org.apache.commons.lang3.StringUtils.isNotBlank(phoneNumber)) {
            etPhone.setText(phoneNumber);
            etPhone.setSelection(etPhone.getText().length());
        }
    }
}
