/*
 * Runs payment transactions through the payment SDK and reports their outcome to a
 * PaymentListener. prepareTransaction records state for a later transaction, while
 * startWithSavedMethod turns a stored PaymentAlias into the SDK's saved-method type and starts a
 * transaction with this object as its listener. The SDK then calls one of the three onTransaction
 * methods, which clear selectedCompany and post the result to the listener through a Handler. On
 * success a returned saved method becomes a PaymentAlias again and is stored on a background
 * executor when a transaction was prepared. The constructor does not set activity, listener or
 * presenter, yet the transaction start and callbacks dereference them, so they must be assigned
 * first.
 */
package app.payment;

import android.app.Activity;
import android.os.Handler;

import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionListener;
import ch.datatrans.payment.api.TransactionOptions;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.api.TransactionSuccess;
import ch.datatrans.payment.exception.MELRIVELNotInstalledException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.CardExpiryDate;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedCard;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;
import ch.datatrans.payment.paymentmethods.SavedPostFinanceCard;
import ch.datatrans.payment.paymentmethods.SavedReka;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import app.core.ProductType;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.http.config.HttpConfigDefaults;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasDetailed;
import app.payment.alias.model.PaymentAliasExtended;
import app.payment.alias.storage.PaymentAliasManager;
import app.resource.CountryService;
import app.resource.PostalCodeService;

import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.env.EnvironmentConfig;
import app.env.EnvironmentProvider;
import app.storage.error.StorageException;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * This class is responsible for handling the datatrans payment logic.
 */
public class DatatransManager implements TransactionListener {

	public static final Logger LOG = LoggerFactory.getLogger("DatatransManager");

	/**
	 * Payment screen listener.
	 */
	public PaymentListener listener;

	/**
	 * Selected company.
	 */
	public TransportCompany selectedCompany;

	/**
	 * Set by prepareTransaction and cleared by startWithSavedMethod; the success callback stores
	 * the new alias only while it is non-null.
	 */
	public ProductType pendingTransaction;

	/**
	 * Selected company.
	 */
	public TransportCompany company;

	/**
	 * The Activity.
	 */
	public Activity activity;


	/** The order id. */
	public String orderId;

	/**
	 * The presenter.
	 */
	public PaymentAliasManager presenter;
	public final CountryService config;
	public final PostalCodeService settings;
	public final CustomerStorage session;
	public final MerchantIdResolver merchantIds;
	public final EnvironmentProvider httpDefaults;
	public final EnvironmentConfig httpConfig;
	/**
	 * Supplies the executor and handler factory used to store aliases off the calling thread.
	 */
	public final ListeningExecutorBase executors;

	public DatatransManager(
			CountryService config,
			PostalCodeService settings,
			CustomerStorage session,
			MerchantIdResolver merchantIds,
			ListeningExecutorBase executors,
			EnvironmentProvider defaults,
			EnvironmentConfig httpConfig)
	{
		this.config = config;
		this.settings = settings;
		this.session = session;
		this.merchantIds = merchantIds;
		this.httpDefaults = defaults;
		this.httpConfig = httpConfig;
		this.executors = executors;
	}

	/**
	 * Resolves the transport company to use for the transactions.
	 * 
	 * @return The resolved transport company or {@code TransportCompany.BLT}.
	 */
	public TransportCompany resolveCompany() {
		TransportCompany company = selectedCompany;

		// Swiss customers go through findCompanyByPostalCode, others through findCompany with the
		// lower-cased address appended; a StorageException from reading the customer is swallowed
		// and leaves company null.
		if (null == company) {
			CustomerRecord customer = null;
			try {
				customer = session.getCustomer();

				if (config.isSwitzerland(customer.customer)) {
					company = settings.findCompanyByPostalCode(settings.getCache(),
							customer.customer.contact.email);
				} else {
					company = settings.findCompany(settings.getCache(),
							customer.customer.contact.email + " " + customer.customer.contact.address.toLowerCase());
				}
			} catch (StorageException e) {
			}
		}

		// Reached both when nothing was selected and the lookup found no company, and when the
		// customer could not be read.
		if (null == company) {
			company = TransportCompany.BLT;
		}

		return company;
	}

	public void startWithSavedMethod(String id,
			PaymentAlias alias,
			final TransportCompany company,
			String reference
	) {
		this.orderId = id;
		this.company = company;
		this.pendingTransaction = null;
		this.listener = listener;

		// A null alias starts no transaction and triggers no listener callback.
		if (null != alias) {
			SavedPaymentMethod method = null;
			// The alias subclass picks the SDK type: detailed aliases become PostFinance cards,
			// extended ones Reka or generic cards depending on their type identifier, and plain
			// aliases a bare saved method.
			if (alias instanceof PaymentAliasDetailed) {
				PaymentAliasDetailed postfinanceAlias = (PaymentAliasDetailed) alias;
				method = new SavedPostFinanceCard(postfinanceAlias.alias, null, postfinanceAlias.detail);
			} else if (alias instanceof PaymentAliasExtended) {
				PaymentAliasExtended extendedAlias = (PaymentAliasExtended) alias;
				if (null != extendedAlias.type
						&& extendedAlias.type.equals(PaymentMethodType.REKA.getIdentifier())) {
					CardExpiryDate expiryDate
							= new CardExpiryDate(extendedAlias.position, extendedAlias.rank);
					method = new SavedReka(extendedAlias.alias, expiryDate, extendedAlias.detail);
				} else {
					// Converts the stored type string back to the SDK's payment method type.
					PaymentMethodType paymentType = PaymentMethodType.fromIdentifier(extendedAlias.type);
					CardExpiryDate expiryDate
							= new CardExpiryDate(extendedAlias.position, extendedAlias.rank);
					method = new SavedCard(paymentType, extendedAlias.alias, expiryDate, extendedAlias.detail, extendedAlias.extra);
				}
			} else {
				method = new SavedPaymentMethod(PaymentMethodType.fromIdentifier(alias.type), alias.alias);
			}

			this.startTransaction2(id, method, null, reference);
		}

	}

	/**
	 * Starts nothing; it clears orderId and sets pendingTransaction, which later enables alias
	 * storage in onTransactionSuccess.
	 */
	public final void prepareTransaction(String reference, final TransportCompany company,
			ProductType pendingTransaction) {
		orderId = null;
		this.company = company;
		this.pendingTransaction = pendingTransaction;
	}

	/**
	 * Start the execution of a transaction.
	 *
	 * @param reference  the current order id
	 * @param method     the saved payment method, or {@code null}
	 * @param pending    not used
	 * @param merchantId the id the transaction is created with
	 */
	public final void startTransaction2(String reference,
			final SavedPaymentMethod method,
			ArrayList<SavedPaymentMethod> pending,
			String merchantId) {
		// Kept so the asynchronous callbacks can report their results under this order id.
		orderId = reference;
		Transaction transaction;
		// With a saved method the transaction reuses stored payment data; without one it is
		// created from the merchant id alone.
		if (null != method) {
			transaction = new Transaction(merchantId, method);
		} else {
			transaction = new Transaction(merchantId);
		}

		TransactionOptions options = new TransactionOptions();

		if ((HttpConfigDefaults) this.httpDefaults == null) {
			throw new NullPointerException();
		}
		options.setUseCertificatePinning(true);
		options.setAppCallbackScheme("com.example.payment");
		// Registering this object routes the transaction's outcome to the onTransaction methods
		// below.
		transaction.setListener(this);
		transaction.setOptions(options);

		// The activity is handed to the SDK here, so it must be set before any transaction starts.
		TransactionRegistry registry = new TransactionRegistry();
		registry.startTransaction(activity, transaction);
	}




	@Override
	public void onTransactionCancel() {
		// Clearing it on every outcome makes the next resolveCompany fall back to the customer
		// lookup.
		selectedCompany = null;

		// A Handler built without arguments binds to the calling thread's Looper, so the SDK must
		// call back on a thread that has one; the listener runs on that thread.
		Handler handler = new Handler();
		handler.post(() -> listener.showInfo(orderId, "Transaction canceled"));
	}

	@Override
	public void onTransactionError(final TransactionException exception) {
		selectedCompany = null;
		String errorMsg;
		boolean saveRetry;

		// A MELRIVELNotInstalledException offers no retry. Every other error offers one.
		if (exception instanceof MELRIVELNotInstalledException) {
			errorMsg = activity.getString(R.string.melrivel_not_installed);
			saveRetry = false;
		} else {
			errorMsg = activity.getString(R.string.error_global_message);
			saveRetry = true;
		}

		// The lambda below needs effectively final values, hence these copies.
		final String finalErrorMsg = errorMsg;
		final boolean finalSaveRetry = saveRetry;
		Handler handler = new Handler();
		handler.post(() -> listener.showError(orderId, finalErrorMsg, finalSaveRetry));
	}

	@Override
	public void onTransactionSuccess(final TransactionSuccess success) {
		final boolean storingAlias = (selectedCompany != null);
		selectedCompany = null;

		Handler handler = new Handler();
		// A null saved method means nothing is stored and the listener receives onPaymentSaved
		// with a null alias.
		SavedPaymentMethod paymentMethod = success.getSavedPaymentMethod();
		if (null != paymentMethod) {
			merchantIds.getMerchantId(company);
			PaymentAlias paymentAlias;
			// Each SDK type maps back to the alias subclass startWithSavedMethod accepts:
			// PostFinance cards to detailed aliases, Reka and other cards to extended aliases with
			// expiry year and month, anything else to a plain alias.
			if (paymentMethod instanceof SavedPostFinanceCard) {
				SavedPostFinanceCard method = (SavedPostFinanceCard) paymentMethod;
				paymentAlias = new PaymentAliasDetailed(method.getType().getIdentifier(),
						method.getAlias(),
						method.getMaskedCardNumber(),
						"");
			} else if (paymentMethod instanceof SavedReka) {
				SavedReka reka = (SavedReka) paymentMethod;
				paymentAlias = new PaymentAliasExtended(PaymentMethodType.REKA.getIdentifier(),
						reka.getAlias(),
						reka.getMaskedCardNumber(),
						reka.getCardExpiryDate().getYear(),
						reka.getCardExpiryDate().getMonth(),
						null,
						""
				);
			} else if (paymentMethod instanceof SavedCard) {
				SavedCard card = (SavedCard) paymentMethod;
				paymentAlias = new PaymentAliasExtended(card.getType().getIdentifier(),
						card.getAlias(),
						card.getMaskedCardNumber(),
						card.getCardExpiryDate().getYear(),
						card.getCardExpiryDate().getMonth(),
						card.getCardholder(),
						"");
			} else {
				paymentAlias = new PaymentAlias(paymentMethod.getType().getIdentifier(),
						"",
						paymentMethod.getAlias());
			}

			paymentAlias.toString();

			final PaymentAlias finalPaymentAlias = paymentAlias;
			ListeningExecutorBase service = executors;
			ListeningExecutorService executor = service.executor;
			// pendingTransaction and presenter are read when the task runs on the executor, not
			// when it is submitted, so changes made in between take effect.
			ListenableFuture<Object> promise = executor.submit(new Callable<Object>() {
				public Object call() throws Exception {
					// the alias is only stored for a pending transaction
					if (pendingTransaction != null) {
						presenter.storeAlias(finalPaymentAlias);
					}
					return null;
				}
			});

			// Only failure is reported: the listener receives an error that allows a retry, posted
			// through the same handler.
			new ChainedFuture<>(promise, executor, service.handlerFactory).addListener(new FutureCallback<Object>() {
				@Override
				public void onFailure(Throwable throwable) {
					handler.post(() -> listener.showError(orderId,
							activity.getString(R.string.error_storing_alias), true));
				}

				@Override
				public void onSuccess(Object o) {
					// nothing to do once the alias is stored
				}
			});

			// Posted without waiting for storage, so a storage error can reach the listener after
			// onPaymentSaved as a separate showError.
			handler.post(() -> listener.onPaymentSaved(orderId, finalPaymentAlias));
		} else {
			handler.post(() -> listener.onPaymentSaved(orderId, null));
		}

	}

}
