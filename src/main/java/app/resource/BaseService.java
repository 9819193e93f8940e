package app.resource;

import app.net.transport.Transport;

/**
 * Base functionality for resource services.
 */
public abstract class BaseService {

	/** Http client. */
	public Transport client;

	/**
	 * Constructor.
	 * 
	 * @param client
	 *            Component to communicate via http.
	 */
	public BaseService(final Transport client) {
		// Subclasses send all their requests through this client.
		this.client = client;
	}

}
