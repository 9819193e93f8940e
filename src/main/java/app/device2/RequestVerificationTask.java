package app.device2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.backend.rest.BackendRestService;
import app.permission.session.CredentialStore;
import app.storage.impl.PublicPreferences;
import app.ui.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Requests a verification code (One time password) so a user can pair with other devices.
 */
public class RequestVerificationTask implements Callable<Object> {

	/** The actual service; required for backend access. */
	public final DeviceService service;

	/** Phone number of customer that identifies him as owner. */
	public final String phoneNumber;

	/**
	 * @param deviceService
	 *            performs verification
	 * @param mobileNumber
	 *            used as credential
	 */
	public RequestVerificationTask(final DeviceService deviceService, final String mobileNumber) {
		this.service = deviceService;
		this.phoneNumber = mobileNumber;
	}

	@Override
	public Object call() throws Exception {
		// Remember the entered phone number.
		final CredentialStore passwordStore = service.passwordStore;
		// The number and flag are saved before the request, so they stay stored even when the
		// request fails.
		passwordStore.store.putValue(DeviceService.PHONE_NUMBER_KEY, phoneNumber);
		PreferenceUtils.putBoolean((PublicPreferences) passwordStore.session, DeviceService.PHONE_NUMBER_ENTERED_TAG, true);

		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("mobilePhone", phoneNumber));
		final BackendRestService api = service.api;
		// The parsed response is not kept; only an exception from these calls marks failure.
		api.parseResponse(api.sendPost(service.verifyUrl, params));

		// Returning null is required because DeviceOperationCallback casts the result to Void.
		return null;
	}

}
