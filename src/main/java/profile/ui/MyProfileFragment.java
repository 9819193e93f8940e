/*
 * Drives the profile screen: it hosts a delete-mode payment-method list and a personal-info child
 * fragment, and manages the registration e-mail with its verification markers and on/off switch.
 * Background work (country loading, account sync, reading the stored record, e-mail requests) goes
 * to the injected executor, is wrapped in ChainedFuture, and is answered by FragmentBoundCallback
 * subclasses or ReloadCallback. The address and the usesRegistrationEmail flag live in the public
 * SharedPreferences and are matched against the stored customer record to pick the marker.
 * loadPersonalData runs when the view is built, after the sync and in onResume, and swaps the
 * field's EmailTextWatcher whenever the record it reads has an address.
 */
package profile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backend.rest.model.ServiceResponse;
import app.account.service.AccountService;
import app.customer.delete.DeleteCustomerHandler;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.storage.PaymentAliasManager;
import app.resource.CountryService;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.callback.FragmentBoundCallback;
import f.b.a.a.k.payments.AboPaymentMethodsFragment;
import app.payment2.PaymentLogos;
import app.ui.util.ColorUtils;
import app.ui.util.DensityUtils;
import app.ui.util.DialogUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.ui.util.StringHelper;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.config.ConfigProvider;
import app.storage.api.PreferenceStore;
import app.storage.impl.PublicPreferences;
import app.ui.KeyboardUtils;
import app.inject.annotation.Inject;

import java.util.concurrent.Callable;

/**
 * Serves as the checked-change listener for cbEmail; onCheckedChanged detaches it while a request
 * is in flight and reattaches it when the request ends.
 */
public class MyProfileFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("MyProfileFragment");
    @Inject(R.id.btnRequestEmailValidation)
    public Button btnEmailValidation;
    @Inject(R.id.registerEmailSwitch)
    public CompoundButton cbEmail;
    @Inject
    public ConfigProvider configurationService;
    @Inject
    public CountryService countryService;
    @Inject
    public AccountService customerSyncService;
    /**
     * The one global error dialog; showGlobalErrorDialog creates it under the fragment's lock and
     * afterwards only reshows it, so repeated failed loads do not stack dialogs.
     */
    public volatile AlertDialog dialog;
    @Inject(R.id.deleteCustomerButton)
    public ViewGroup deleteCustomerButton;
    @Inject
    public ListeningExecutorBase dispatch;
    /**
     * Annotated with the same id as cbEmail; the row click toggles the switch through this field,
     * while the checked listener is set through cbEmail.
     */
    @Inject(R.id.registerEmailSwitch)
    public Switch emailRegistrationSwitch;
    @Inject(R.id.errorMessagesContainer)
    public LinearLayout errorMessagesContainer;
    @Inject(R.id.registerEmailEditText)
    public TextInputEditText etEmail;
    /**
     * Read from the configuration's root node; it decides whether setHasOptionsMenu is turned on
     * in onCreate.
     */
    public boolean allowMorePaymentOptions = false;
    public AboPaymentMethodsFragment paymentMethodsFragment;
    /**
     * Watcher currently attached to etEmail, kept so loadPersonalData can remove it before
     * attaching one built from a newer record; without that, every load would add another watcher
     * to the field.
     */
    private EmailTextWatcher emailTextWatcher;
    @Inject
    public PaymentAliasManager paymentMethodStorage;
    @Inject
    public CustomerStorage personalDataStorage;
    @Inject(R.id.registerEmailSwitchContainer)
    public ViewGroup registerEmailSwitchContainer;
    @Inject
    public PreferenceStore storage;
    @Inject(R.id.registerEmailContainer)
    public TextInputLayout tilEmailContainer;
    @Inject(R.id.emailContainer)
    public View vEmailContainer;
    @Inject(R.id.emailNotConfirmed)
    public View vEmailNotConfirmed;
    @Inject(R.id.emailVerified)
    public View vEmailVerified;

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_account;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.allowMorePaymentOptions = this.configurationService.getRootNode().getBoolean("allowMorePaymentOptions");
        ListeningExecutorBase dispatch = this.dispatch;
        Callable callable = this::ensureCountriesLoaded;
        ListeningExecutorService executor = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        // Country data is loaded off the main thread only when the service has no cache yet; the
        // ChainedFuture gets no listener, so neither result nor failure is observed here.
        ListenableFuture future = executor.submit(callable);
        new ChainedFuture<>(future, executor, handlerFactory);
        setHasOptionsMenu(this.allowMorePaymentOptions);
        // A new delete-mode payment list is built on every create, with the expired-card callback
        // set on it; it is only added when the child manager holds no earlier one.
        this.paymentMethodsFragment = new AboPaymentMethodsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("delete.payment.mode", true);
        this.paymentMethodsFragment.setArguments(bundle2);
        this.paymentMethodsFragment.selectionListener = this::showExpiredCardMessage;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            // After re-creation the child manager already holds the list from before; reusing it
            // and re-setting its listener keeps a second list out of the container, and the
            // instance built above is dropped.
            AboPaymentMethodsFragment restored = (AboPaymentMethodsFragment) fragmentManager.findFragmentById(R.id.paymentMethodsFragmentContainer);
            if (restored != null) {
                restored.selectionListener = this::showExpiredCardMessage;
                this.paymentMethodsFragment = restored;
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.paymentMethodsFragmentContainer, this.paymentMethodsFragment, null);
            transaction.commit();
            return;
        }
        // throw null raises a NullPointerException, so creation stops here when there is no child
        // manager.
        throw null;
    }

    /**
     * Runs on the executor. It loads countries, passing null, only when getCache returns null, so
     * repeated creates reuse the cached list; the null return only satisfies Callable.
     */
    public Object ensureCountriesLoaded() throws Exception {
        if (this.countryService.getCache() == null) {
            this.countryService.load(null);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.allowMorePaymentOptions = this.configurationService.getRootNode().getBoolean("allowMorePaymentOptions");
        // Clears an error left by an earlier validation before the field is refilled.
        this.tilEmailContainer.setError(null);
        // A stored address fills the field and, when usesRegistrationEmail is true or was never
        // written, turns the switch on and shows the e-mail container; with the flag false the
        // switch keeps its current state. An empty or missing address turns the switch off.
        String string = ((PublicPreferences) this.storage).getPreferences().getString("registrationEmail", "");
        if (!TextUtils.isEmpty(string)) {
            this.etEmail.setText(string);
            if (((PublicPreferences) this.storage).getPreferences().getBoolean("usesRegistrationEmail", true)) {
                this.cbEmail.setChecked(true);
                DensityUtils.setVisibility(this.vEmailContainer, View.VISIBLE);
            }
        } else {
            this.cbEmail.setChecked(false);
        }
        // A tap anywhere on the row toggles the switch, not only a tap on the switch itself.
        this.registerEmailSwitchContainer.setOnClickListener(clicked -> this.emailRegistrationSwitch.toggle());
        // Submits only when validateEmail passes, which includes the switch being off, where
        // submitRegistrationEmail then sends nothing. The markers change to not confirmed at once,
        // before the server answers, and the keyboard is hidden.
        this.btnEmailValidation.setOnClickListener(clicked -> {
            if (validateEmail(this.tilEmailContainer, this.cbEmail)) {
                submitRegistrationEmail(true);
                this.vEmailNotConfirmed.setVisibility(View.VISIBLE);
                this.vEmailVerified.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(this.etEmail);
            }
        });
        // Attached only after the switch was restored above, so restoring the saved state does not
        // reach onCheckedChanged and send a request.
        this.cbEmail.setOnCheckedChangeListener(this);
        ListeningExecutorBase dispatch = this.dispatch;
        // Syncs the account in the background; ReloadCallback reruns loadPersonalData once the
        // sync succeeds, so the markers follow the fresh record, while a failed sync is ignored.
        Callable callable = this::syncPersonalData;
        ListeningExecutorService executor = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        ListenableFuture future = executor.submit(callable);
        new ChainedFuture<>(future, executor, handlerFactory).addListener(new ReloadCallback(this));
        // Reads the stored record without waiting for the sync, so the screen can fill from local
        // data first.
        loadPersonalData();
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Uses replace, not add, so each rebuilt view holds one personal-info fragment.
            transaction.replace(R.id.personalInfoContainer, new PersonalInfoFragment(), null);
            transaction.commit();
            this.deleteCustomerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Each tap builds a new DeleteCustomerHandler from the app component's
                    // services and this fragment's executor and asks it to confirm in the host
                    // activity, which the cast requires to be a BaseActivity.
                    new DeleteCustomerHandler(App.getComponent().getCustomerSyncService(), App.getComponent().getSharedPreferencesStorage(), MyProfileFragment.this.dispatch).confirmDelete((BaseActivity) MyProfileFragment.this.getActivity());
                }
            });
            return view;
        }
        throw null;
    }

    /**
     * Runs on the executor: it fetches account info and stores its info record; an exception from
     * either call fails the future, and ReloadCallback does nothing on failure.
     */
    public Void syncPersonalData() throws Exception {
        this.personalDataStorage.saveCustomer(this.customerSyncService.getAccountInfo().info);
        return null;
    }

    public static void reloadPersonalData(MyProfileFragment myProfileFragment) {
        myProfileFragment.loadPersonalData();
    }

    /**
     * Passes the alias string to the payment list, then hides and empties the whole message
     * container, so every expired-card message goes, not only the one whose button was tapped.
     */
    public void onRemoveCardClicked(PaymentAlias paymentAlias, View view) {
        this.paymentMethodsFragment.selectPaymentMethod(paymentAlias.alias);
        this.errorMessagesContainer.setVisibility(View.GONE);
        this.errorMessagesContainer.removeAllViews();
    }

    /**
     * Every load that finds an e-mail on the record replaces the field's EmailTextWatcher.
     * Loads run when the view is built, after the sync, and in onResume.
     */
    public final void loadPersonalData() {
        ListeningExecutorBase dispatch = this.dispatch;
        // Reads the locally stored record on the executor; the result comes back through a
        // FragmentBoundCallback bound to this fragment.
        Callable callable = () -> this.personalDataStorage.getCustomer();
        ListeningExecutorService executor = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        ListenableFuture future = executor.submit(callable);
        new ChainedFuture<>(future, executor, handlerFactory).addListener(new FragmentBoundCallback<CustomerRecord>(this) {
            @Override
            public void onError2(Throwable error) {
            }

            @Override
            public void onResult(CustomerRecord customerRecord) {
                if (customerRecord == null) {
                    // With no stored record, the shared global error dialog is shown instead of
                    // updating the markers.
                    MyProfileFragment.showGlobalErrorDialog(MyProfileFragment.this);
                } else if (customerRecord.label == null || customerRecord.label.isEmpty()) {
                    // A record without an address only enables the button; markers and the current
                    // watcher stay as they were.
                    MyProfileFragment.this.btnEmailValidation.setEnabled(true);
                } else {
                    if (customerRecord.marketing && customerRecord.label.equals(((PublicPreferences) MyProfileFragment.this.storage).getPreferences().getString("registrationEmail", ""))) {
                        MyProfileFragment.this.vEmailVerified.setVisibility(View.VISIBLE);
                        MyProfileFragment.this.vEmailNotConfirmed.setVisibility(View.GONE);
                        MyProfileFragment.this.btnEmailValidation.setEnabled(false);
                    } else {
                        MyProfileFragment.this.vEmailVerified.setVisibility(View.GONE);
                        MyProfileFragment.this.vEmailNotConfirmed.setVisibility(View.VISIBLE);
                        MyProfileFragment.this.btnEmailValidation.setEnabled(true);
                    }
                    // The old watcher is removed first so that only the watcher for this record
                    // reacts to typing.
                    if (MyProfileFragment.this.emailTextWatcher != null) {
                        MyProfileFragment.this.etEmail.removeTextChangedListener(MyProfileFragment.this.emailTextWatcher);
                    }
                    MyProfileFragment.this.emailTextWatcher = new EmailTextWatcher(MyProfileFragment.this, customerRecord);
                    MyProfileFragment.this.etEmail.addTextChangedListener(MyProfileFragment.this.emailTextWatcher);
                }
            }
        });
    }

    public final void showExpiredCardMessage(PaymentAlias paymentAlias) {
        // Each call inflates a new message and appends it, so several expired cards stack up;
        // inflating with the container as parent but not attached gives the view its layout params
        // before addView.
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.info_message_window_layout, this.errorMessagesContainer, false);
        ((ImageView) messageView.findViewById(R.id.infoIcon)).setImageResource(R.drawable.ic_alert);
        ((TextView) messageView.findViewById(R.id.infoTitle)).setText(getString(R.string.creditCardExpired));
        ((TextView) messageView.findViewById(R.id.infoMessage)).setText(getString(R.string.creditCardExpiredDescription, PaymentLogos.getLabel(paymentAlias)));
        Button button = (Button) messageView.findViewById(R.id.infoMessageActionButton);
        button.setText(getString(R.string.removeCardButton));
        // The alias is captured per message, so each remove button acts on its own card.
        button.setOnClickListener(clicked -> onRemoveCardClicked(paymentAlias, clicked));
        button.setVisibility(View.VISIBLE);
        this.errorMessagesContainer.addView(messageView);
        this.errorMessagesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the switch is off. Otherwise it saves the field text as registrationEmail
     * with a synchronous commit, sets usesRegistrationEmail to true, and asks the server to change
     * the e-mail with the second argument true. With showProgress false no dialog exists and a
     * success does nothing; only errors are reported.
     */
    public final void submitRegistrationEmail(boolean showProgress) {
        if (this.cbEmail.isChecked()) {
            PreferenceStore preferenceStore = this.storage;
            // The text is read once here, so edits made while the request runs do not change what
            // is sent.
            String email = this.etEmail.getText().toString();
            SharedPreferences.Editor editor = ((PublicPreferences) preferenceStore).getPreferences().edit();
            editor.putString("registrationEmail", email);
            editor.commit();
            StringHelper.putBoolean((PublicPreferences) this.storage, "usesRegistrationEmail", true);
            AlertDialog progressDialog = showProgress ? DialogUtils.createProgressDialog(getActivity(), getString(R.string.transmitting)) : null;
            ListeningExecutorBase dispatch = this.dispatch;
            // The field and the switch are read when the request starts.
            Callable callable = () -> this.customerSyncService.changeEmail(email, true);
            ListeningExecutorService executor = dispatch.executor;
            HandlerFactory handlerFactory = dispatch.handlerFactory;
            ListenableFuture future = executor.submit(callable);
            new ChainedFuture<>(future, executor, handlerFactory).addListener(new FragmentBoundCallback<ServiceResponse>(this) {
                @Override
                public void onError2(Throwable error) {
                    MyProfileFragment myProfileFragment = MyProfileFragment.this;
                    // A failure shows the generic error dialog with the throwable, then dismisses
                    // the progress dialog if there is one.
                    myProfileFragment.showErrorDialog(myProfileFragment.getString(R.string.error_global_title), MyProfileFragment.this.getString(R.string.error_global_message), error);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResult(ServiceResponse serviceResponse) {
                    // The confirmation dialog appears only when a progress dialog was made; its
                    // button restarts MainActivity with the extra set to true, then closes the
                    // dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        Context context = MyProfileFragment.this.getContext();
                        String message = serviceResponse.getMessage();
                        DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                            Intent intent = new Intent(MyProfileFragment.this.getActivity(), MainActivity.class);
                            intent.setFlags(67108864);
                            intent.putExtra("strMytcks", true);
                            MyProfileFragment.this.getActivity().startActivity(intent);
                            dialogInterface.dismiss();
                        };
                        Drawable drawable = ColorUtils.getDrawable(context, R.drawable.mail_confirmed);
                        // Inflated without a parent because it becomes the custom view of the
                        // dialog shown below.
                        View disclaimerView = LayoutInflater.from(context).inflate(R.layout.partial_disclaimer, null);
                        ((ImageView) disclaimerView.findViewById(R.id.disclaimerImage)).setImageDrawable(drawable);
                        TextView titleView = (TextView) disclaimerView.findViewById(R.id.disclaimerTitle);
                        // the confirmation has no title, so the title view ends up hidden
                        if (!org.apache.commons.lang3.StringUtils.isBlank(null)) {
                            titleView.setText(null);
                        } else {
                            titleView.setVisibility(View.GONE);
                        }
                        ((TextView) disclaimerView.findViewById(R.id.disclaimerMessage)).setText(message);
                        DialogUtils.showCustomViewDialog(context, null, null, disclaimerView, listener, false);
                    }
                }
            });
        }
    }

    public boolean validateEmail(TextInputLayout textInputLayout, CompoundButton compoundButton) {
        if (compoundButton != null && compoundButton.isChecked() && textInputLayout != null) {
            textInputLayout.setError(null);
            TextView editText = textInputLayout.getEditText();
            // A layout without an EditText counts as empty.
            if (editText == null ? true : TextUtils.isEmpty(editText.getText())) {
                textInputLayout.setError(getResources().getString(R.string.registration_email_error_empty));
                return false;
            }
            CharSequence text = textInputLayout.getEditText().getText();
            boolean valid = false;
            if (text == null ? false : Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                // the part before the '@' has to start and end with a letter or digit
                String localPart = text.toString().split("@")[0];
                // Guards the charAt calls below against an empty local part.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(localPart)) {
                    boolean isLetterOrDigit = Character.isLetterOrDigit(localPart.charAt(0));
                    boolean isLetterOrDigit2 = Character.isLetterOrDigit(localPart.charAt(localPart.length() - 1));
                    valid = isLetterOrDigit && isLetterOrDigit2;
                }
            }
            if (!valid) {
                textInputLayout.setError(getResources().getString(R.string.registration_email_error_invalid));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.registerEmailSwitch) {
            if (org.apache.commons.lang3.StringUtils.isBlank(this.etEmail.getText())) {
                DensityUtils.setVisibility(this.vEmailContainer, isChecked ? View.VISIBLE : View.GONE);
                StringHelper.toggleBoolean((PublicPreferences) this.storage, "usesRegistrationEmail");
                return;
            }
            // Detached so that the setChecked calls in the callbacks do not re-enter this method
            // and send another request.
            this.cbEmail.setOnCheckedChangeListener(null);
            AlertDialog progressDialog = DialogUtils.createProgressDialog(getActivity(), getString(R.string.transmitting));
            progressDialog.show();
            ListeningExecutorBase dispatch = this.dispatch;
            Callable callable = () -> this.customerSyncService.changeEmail(null, isChecked);
            ListeningExecutorService executor = dispatch.executor;
            HandlerFactory handlerFactory = dispatch.handlerFactory;
            ListenableFuture future = executor.submit(callable);
            new ChainedFuture<>(future, executor, handlerFactory).addListener(new FragmentBoundCallback<ServiceResponse>(this) {
                @Override
                public void onError2(Throwable error) {
                    // revert the switch to its previous state
                    progressDialog.dismiss();
                    // Runs with the listener still detached, so undoing the switch sends nothing;
                    // the flag is written as the opposite of isChecked rather than flipped.
                    MyProfileFragment.this.cbEmail.setChecked(!isChecked);
                    DensityUtils.setVisibility(MyProfileFragment.this.vEmailContainer, !isChecked ? View.VISIBLE : View.GONE);
                    StringHelper.putBoolean((PublicPreferences) MyProfileFragment.this.storage, "usesRegistrationEmail", !isChecked);
                    MyProfileFragment.this.cbEmail.setOnCheckedChangeListener(MyProfileFragment.this);
                }

                @Override
                public void onResult(ServiceResponse serviceResponse) {
                    applyChange();
                }

                public void applyChange() {
                    // Re-asserts the state the user chose, then reattaches the listener last, so
                    // only later user toggles reach onCheckedChanged.
                    MyProfileFragment.this.cbEmail.setChecked(isChecked);
                    progressDialog.dismiss();
                    DensityUtils.setVisibility(MyProfileFragment.this.vEmailContainer, isChecked ? View.VISIBLE : View.GONE);
                    StringHelper.toggleBoolean((PublicPreferences) MyProfileFragment.this.storage, "usesRegistrationEmail");
                    MyProfileFragment.this.cbEmail.setOnCheckedChangeListener(MyProfileFragment.this);
                }
            });
        }
    }

    public static void showGlobalErrorDialog(MyProfileFragment myProfileFragment) {
        // Synchronized on the fragment, together with the volatile field, so this method creates
        // at most one dialog; later calls only reshow it once it has been dismissed.
        synchronized (myProfileFragment) {
            if (myProfileFragment.dialog == null) {
                myProfileFragment.dialog = DialogUtils.showAlertDialog(myProfileFragment.getContext(), myProfileFragment.getString(R.string.error_global_title), myProfileFragment.getString(R.string.error_global_message), myProfileFragment.getString(android.R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss(), false, null, null, false, null);
            } else if (!myProfileFragment.dialog.isShowing()) {
                myProfileFragment.dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        // Sets the screen title and reloads the stored record, so coming back to this screen
        // refreshes the markers and the watcher.
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setTitleText(getString(R.string.myProfile));
        }
        loadPersonalData();
    }

    /**
     * Clears the title that onResume sets.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setTitleText("");
        }
    }
}
