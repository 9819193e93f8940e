package app.device2;

import com.google.common.util.concurrent.FutureCallback;

import app.ui.base.callback.LoggingCallback;

/**
 * Handles the responses of {@link DeviceService#requestVerification(String)}.<br />
 * <br />
 * The given listener and the listeners of {@link DeviceService} will be notified.
 */
public class DeviceOperationCallback extends LoggingCallback {

	/**
	 * The service.
	 * 
	 */
	public final DeviceService service;

	/** The actual listener of the operation. */
	public final FutureCallback listener;

	/**
	 * @param deviceService
	 *            performs the operation
	 * @param deviceListener
	 *            wants to know when the operation has been done
	 */
	public DeviceOperationCallback(final DeviceService deviceService, final FutureCallback deviceListener) {
		this.service = deviceService;
		this.listener = deviceListener;
	}

	@Override
	public void onSuccess(final Object result) {
		// Only null passes this cast, which fits tasks that return null.
		final Void resultAsDto = (Void) result;
		if (this.listener != null) {
			this.listener.onSuccess(resultAsDto);
		}
		// The own listener is told first, then the service listeners. With none registered, a
		// ResponseException is kept as lastError instead.
		DeviceService.notifyListeners(this.service, resultAsDto, null);
	}

	@Override
	public void onError(final Throwable error) {
		if (this.listener != null) {
			this.listener.onFailure(error);
		}
		DeviceService.notifyListeners(this.service, null, error);
	}

}
