package app.device2;

import org.apache.http.message.BasicNameValuePair;
import ch.dravitor.mobile.android.App;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.core.UrlUtils;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.backend.rest.model.error.ResponseException;
import app.billing.store.PurchaseStore;
import app.customer.serializer.CustomerStorage;
import app.permission.session.CredentialStore;
import app.json.FormParams;
import app.payment.alias.storage.PaymentAliasManager;
import app.storage.EncryptedStorage;
import app.ui.base.callback.LoggingCallback;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.storage.impl.PublicPreferences;
import app.ui.util.PreferenceUtils;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Requests verification, tells whether the device is paired, unpairs the device and clears
 * all user related data.
 */
public class DeviceService {

	/** Storage key of the device password. */
	public static final String PASSWORD_KEY = "AJkadajASkdd2311";

	/** Storage key of the entered phone number. */
	public static final String PHONE_NUMBER_KEY = "mblPhnss123asAS";

	/** Name of tag for preference that tells whether the device has been paired. */
	public static final String IS_PAIRED_KEY = "ajajUJUJAd";

	/** Name of tag for preference that tells whether customer has entered phone number. */
	public static final String PHONE_NUMBER_ENTERED_TAG = "aajsMAjsdmdn";

	/** For debugging. */
	public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(DeviceService.class.getSimpleName());

	/** The actual http client. */
	public BackendRestService api;

	/** Url used to request verification token. */
	public URL verifyUrl;

	/** Url used to activate a device/pair it with a account. */
	public URL pairUrl;

	/** Url used to unpair a device/unregister it from account. */
	public URL unpairUrl;

	/** Listeners that are notified about results of device operations. */
	public List<FutureCallback<Void>> listeners;

	/**
	 * Last error that occurred while no listener was registered.
	 */
	public ResponseException lastError;

	/** Executor for async computation. */
	public ListeningExecutorBase executor;

	/** Data access to write/read device password for api authentication. */
	public CredentialStore passwordStore;

	/**
	 * Constructor.
	 * 
	 * @param api Http client for api communication.
	 * @param passwordStore Abstraction layer for committing/reverting user specific data securely.
	 * @param executor Executor for async computation.
	 */
	public DeviceService(final BackendRestService api, final CredentialStore passwordStore, final ListeningExecutorBase executor) {
		this.api = api;
		this.executor = executor;
		this.passwordStore = passwordStore;
		// All three urls derive from api.baseUrl, so api must be non-null with its base url set
		// before construction.
		verifyUrl = UrlUtils.toUrlWithPath(api.baseUrl, "verifyDevice");
		pairUrl = UrlUtils.toUrlWithPath(api.baseUrl, "pairDevice");
		unpairUrl = UrlUtils.toUrlWithPath(api.baseUrl, "unpairDevice");

		// This is a plain ArrayList that notifyListeners iterates. Adding or removing listeners
		// during a notification can throw ConcurrentModificationException.
		listeners = new ArrayList<FutureCallback<Void>>();
	}

	/**
	 * Will notify the listeners when an operation is done.<br />
	 * <br />
	 * If no listener is registered, a {@link ResponseException} will be saved for later
	 * access.
	 * 
	 * @param deviceService
	 *            fires the event
	 * @param resultAsDto
	 *            result of the operation
	 * @param error
	 *            {@code null} on success; the failure otherwise
	 */
	public static void notifyListeners(final DeviceService deviceService, final Void resultAsDto, final Throwable error) {
		if (deviceService.listeners.isEmpty()) {
			// lastError is written only when nobody listens. A success or a non-ResponseException
			// error then resets it to null, so it reflects only the latest unheard outcome.
			deviceService.lastError = (error != null && error instanceof ResponseException) ? (ResponseException) error : null;
		} else {
			for (final FutureCallback<Void> listener : deviceService.listeners) {
				// Every listener gets the same event, in registration order.
				if (error != null) {
					listener.onFailure(error);
				} else {
					listener.onSuccess(resultAsDto);
				}
			}
		}
	}

	/**
	 * Removes all data that was associated to a single user.
	 */
	public static void clearAllData() {
		final CredentialStore secrets = App.getComponent().getDeviceInfoStorage();
		final PaymentAliasManager alias = App.getComponent().getPaymentMethodStorage();
		final CustomerStorage customerBackup = App.getComponent().getPersonalDataStorage();
		final PurchaseStore ticketStore = App.getComponent().getPurchaseStorage();
		final EncryptedStorage storageBackup = App.getComponent().getEncryptedStorage();

		// Delete all data that could contain user related sensitive information.
		try {
			// Each step has its own try, so one failing store does not stop the rest. Failures are
			// only logged.
			secrets.clearSecret();
		} catch (final Exception ce) {
			LOG.warn("Failed to clear device password.");
		}

		try {
			alias.reset();
		} catch (final Exception ce) {
			LOG.warn("Failed to clear alias.");
		}

		try {
			customerBackup.clear();
		} catch (final Exception ce) {
			LOG.warn("Failed to clear customer data.");
		}

		try {
			ticketStore.clearAll();
		} catch (final Exception ce) {
			LOG.warn("Failed to clear tickets.");
		}

		try {
			// The whole preference store is cleared, not only the keys of this class.
			final PublicPreferences.EditorWrapper settingsStorage = (PublicPreferences.EditorWrapper) App.getComponent().getSharedPreferencesStorage().edit();
			settingsStorage.editor.clear();
			settingsStorage.editor.commit();
		} catch (final Exception ce) {
			LOG.warn("Failed to clear shared prefs.");
		}

		try {
			storageBackup.deleteFile();
		} catch (final Exception ce) {
			LOG.warn("Dailed to clear the whole storage.");
		}

		// The splash screen opens even when some of the steps above failed.
		App.openSplash();
	}

	/**
	 * Requests a token (One time password) for verifying that the device belongs to a
	 * mobile phone number.<br />
	 * <br />
	 * The result is reported to the registered listeners.
	 * 
	 * @param phoneNumber
	 *            credential
	 */
	public void requestVerification(final String phoneNumber) {
		final ListeningExecutorBase executorBase = executor;
		final Callable<Object> verificationTask = new RequestVerificationTask(this, phoneNumber);
		final ListeningExecutorService executorService = executorBase.executor;
		final HandlerFactory handlerFactory = executorBase.handlerFactory;
		final ListenableFuture<Object> future = executorService.submit(verificationTask);
		// There is no per-call callback. The outcome reaches only the registered listeners, or
		// lastError when none is registered.
		new ChainedFuture<>(future, executorService, handlerFactory).addListener(new DeviceOperationCallback(this, null));
	}

	/** @return {@code TRUE} if the device has been paired, otherwise {@code FALSE}. */
	public boolean isPaired() {
		// Reads false when the flag was never written or has been cleared.
		return ((PublicPreferences) passwordStore.session).getPreferences().getBoolean(IS_PAIRED_KEY, false);
	}

	/**
	 * Unregisters a device from account (Unpairs it form other devices).
	 * 
	 * @param callback Caller is notified whether unpairing was successfull or not.
	 */
	public void unpairDevice(final FutureCallback<Void> callback) {
		final ListeningExecutorBase executorBase = executor;
		final Callable<Void> unpairTask = new Callable<Void>() {

			@Override
			public Void call() throws Exception {

				final FormParams form = new FormParams();
				final String devicePassword = passwordStore.getSecret();
				// Without a stored secret, the text "null" is sent.
				form.params.add(new BasicNameValuePair("devicePassword", String.valueOf(devicePassword)));
				final List params = form.params;

				// Run request
				final JSONObject jsonTree = (JSONObject) JSONValue.parse(api.sendPost(unpairUrl, params));

				// The response object is not kept. Local data is reset only when the request and
				// the calls above did not throw.
				api.toResponse(jsonTree);

				// Reset authentication parameter from application by clearing password/token.
				passwordStore.clearSecret();
				final CredentialStore credentials = passwordStore;
				PreferenceUtils.removeKey((PublicPreferences) credentials.session, PHONE_NUMBER_ENTERED_TAG);
				final EncryptedStorage storage = credentials.store;
				// The phone number is removed by reading all values, dropping the key and writing
				// the whole map back.
				final Map<String, Object> values = storage.readAll();
				values.remove(PHONE_NUMBER_KEY);
				storage.writeMap(values);

				// Reset payment aliases and customer data.
				App.getComponent().getPaymentMethodStorage().reset();
				// This runs only after the credentials above were reset; an exception here still
				// fails the whole operation.
				App.getComponent().getPersonalDataStorage().clear();

				return null;
			}
		};

		final ListeningExecutorService executorService = executorBase.executor;
		final HandlerFactory handlerFactory = executorBase.handlerFactory;
		final ListenableFuture<Void> future = executorService.submit(unpairTask);
		// Unpair results go only to the given callback, never to the listeners or lastError.
		new ChainedFuture<>(future, executorService, handlerFactory).addListener(new LoggingCallback() {

			@Override
			public void onSuccess(final Object result) {
				final Void resultAsDto = (Void) result;
				if (callback != null) {
					callback.onSuccess(resultAsDto);
				}
			}

			@Override
			public void onError(final Throwable t) {
				if (callback != null) {
					callback.onFailure(t);
				}
			}
		});
	}

	/**
	 * Result of pairing a device with an account.
	 */
	public static class VerificationResult extends ServiceResponse {
		/** A secret token for the identification of customer's devices. */
		public String devicePassword;

		/** Value of the "exists" flag of the response. */
		public boolean exists;

		public VerificationResult(final ServiceResponse parent, final String devicePassword, final boolean exists) {
			// Status and severity are passed on as their enum names and the message as is, so
			// parent must have both status and severity set.
			super(parent.getStatus().name(), parent.getSeverity().name(), parent.getMessage());
			this.devicePassword = devicePassword;
			this.exists = exists;
		}

	}

}
