package app.device2;

import com.google.common.util.concurrent.FutureCallback;

import app.ui.base.callback.LoggingCallback;

/**
 * Forwards a {@link DeviceService.VerificationResult} or an error to a listener.
 */
public class VerifyCallback extends LoggingCallback {

	/** The actual listener of the verification. */
	public final FutureCallback listener;

	/**
	 * @param deviceService
	 *            performs verification
	 * @param listener
	 *            wants to know when verification has been done
	 */
	public VerifyCallback(final DeviceService deviceService, final FutureCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(final Object result) {
		// Any non-null result other than a VerificationResult throws ClassCastException here; null
		// passes the cast.
		final DeviceService.VerificationResult resultAsDto = (DeviceService.VerificationResult) result;
		if (listener != null) {
			// Only the given listener is told. Unlike DeviceOperationCallback, this does not
			// notify the listeners of DeviceService.
			listener.onSuccess(resultAsDto);
		}
	}

	@Override
	public void onError(final Throwable error) {
		if (listener != null) {
			listener.onFailure(error);
		}
	}

}
