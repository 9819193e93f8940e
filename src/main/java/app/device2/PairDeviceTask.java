/*
 * Posts the one-time password as form field "otp" to the service's pair URL and turns the JSON
 * reply into a VerificationResult. When that result carries a non-blank device password, the
 * password is written to the credential store and the paired flag is set. A FAILURE status ends
 * the call with an IOException carrying the server message, so nothing is stored in that case.
 */
package app.device2;

import org.apache.http.message.BasicNameValuePair;

import app.backend.rest.model.ServiceResponse;
import app.permission.session.CredentialStore;
import app.json.FormParams;
import app.storage.impl.PublicPreferences;
import app.ui.util.PreferenceUtils;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Pairs the device by a one time password.
 */
public class PairDeviceTask implements Callable<Object> {

	/** The service. */
	public final DeviceService service;

	/** Password to be verified. */
	public final String otp;

	/**
	 * @param s
	 *            performs pairing
	 * @param o
	 *            one time password received from backend
	 */
	public PairDeviceTask(final DeviceService s, final String o) {
		service = s;
		otp = o;
	}

	@Override
	public Object call() throws Exception {

		final FormParams form = new FormParams();
		// String.valueOf turns a null otp into the text "null" rather than failing.
		form.params.add(new BasicNameValuePair("otp", String.valueOf(otp)));
		final List params = form.params;

		final JSONObject jsonTree = (JSONObject) JSONValue.parse(service.api.sendPost(service.pairUrl, params));
		final ServiceResponse serverResponse = service.api.toResponse(jsonTree);

		if (serverResponse.getStatus() == ServiceResponse.Status.FAILURE) {
			throw new IOException(serverResponse.getMessage());
		}
		final String token = (String) jsonTree.get("devicePassword");
		// A missing "exists" entry counts as false, while a value of another type fails the
		// Boolean cast.
		final Boolean hasExistingUser = (Boolean) jsonTree.get("exists");

		final DeviceService.VerificationResult resultAsDto = new DeviceService.VerificationResult(
				serverResponse,
				token,
				hasExistingUser != null ? hasExistingUser : false);

		// A blank or missing password skips both writes, so the paired flag that
		// DeviceService.isPaired reads keeps its earlier value.
		if (StringUtils.isNotBlank(resultAsDto.devicePassword)) {
			final CredentialStore passwordStore = service.passwordStore;
			final String devicePassword = resultAsDto.devicePassword;
			// The device password is stored reversed.
			final String storedPassword = devicePassword != null ? new StringBuilder(devicePassword).reverse().toString() : null;
			passwordStore.store.putValue(DeviceService.PASSWORD_KEY, storedPassword);
			PreferenceUtils.putBoolean((PublicPreferences) passwordStore.session, DeviceService.IS_PAIRED_KEY, true);
		}

		return resultAsDto;
	}

}
