package app.payment;

import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import app.env.EnvironmentConfig;
import app.env.EnvironmentProvider;

/**
 * This class holds the logic that determines the appropriate merchant id.
 */
public class MerchantIdResolver {

	public final EnvironmentProvider httpDefaults;
	public final EnvironmentConfig environment;

	public MerchantIdResolver(EnvironmentProvider defaults, EnvironmentConfig config) {
		this.httpDefaults = defaults;
		this.environment = config;
	}

	/**
	 * Get the merchant id to be used depending on the current environment.
	 *
	 * @param company The company to be used to resolve the merchant id.
	 *
	 * @return The merchant id for the specified company.
	 */
	public String getMerchantId(TransportCompany company) {
		String result;
		String environment = this.environment.getCurrentEnvironment();
		// Any environment other than "prod", null included, counts as test, and test environments
		// require httpDefaults.
		boolean test = !"prod".equals(environment);

		if (test && httpDefaults == null) {
			throw new NullPointerException();
		}

		boolean test2 = "test".equals(environment);
		
		// BVB maps to "MERCHANT_ID_BVB". Every other company, null included, maps to
		// "MERCHANT_ID_DEFAULT".
		if (TransportCompany.BVB.equals(company)) {
			result = test ? "MERCHANT_ID_BVB" : "MERCHANT_ID_BVB";
		} else {
			result = test ? "MERCHANT_ID_DEFAULT" : "MERCHANT_ID_DEFAULT";
		}

		return result;
	}

}
