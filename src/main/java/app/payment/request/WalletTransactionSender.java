/*
 * A no-argument function that does the whole exchange on the calling thread. It builds the XML
 * body from the payment and wallet token, posts it through the repository's postXml to the
 * authorize endpoint, then reads single values from the answer. Its shape fits the request
 * parameter of PaymentRepository.execute, which moves the call to the IO dispatcher and maps
 * failed connections to PaymentRuntimeException.
 */
package app.payment.request;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import app.payment.model.Payment;
import app.payment.result.TransactionRef;
import app.util.CommonUtilsKt;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Posts a wallet payment (Google Pay or Samsung Pay): the token the wallet returned goes to the
 * payment server inside a walletTransaction, and the server answers the transaction id. Errors the
 * server reports become BackendException, unreadable answers ResponseParseException.
 */
public final class WalletTransactionSender extends Lambda<TransactionRef> implements Function0<TransactionRef> {
    public final PaymentRepository repository;
    public final String walletToken;
    public final Payment payment;
    public final PaymentMethodType paymentMethodType;

    public WalletTransactionSender(PaymentRepository repository, String walletToken, Payment payment,
            PaymentMethodType paymentMethodType) {
        super(0);
        this.repository = repository;
        this.walletToken = walletToken;
        this.payment = payment;
        this.paymentMethodType = paymentMethodType;
    }

    @Override
    public TransactionRef invoke() {
        try {
            URL url = repository.endpoints.resolve("XML_authorize.jsp");
            // authorizationService version=5 > body merchantId > walletTransaction > request
            String body = CommonUtilsKt.buildJsonString(root -> {
                XmlBuilder.appendElementWithDefaults(root, "authorizationService", MapsKt.mapOf(new Pair<>("version", 5)),
                        null, false, service -> {
                            // The body element carries the merchant id as an attribute.
                            // WalletTransactionBuilder writes the walletTransaction inside it from
                            // the payment method type, the token and the repository's meta
                            // information.
                            XmlBuilder.appendElementWithDefaults((XmlBuilder) service, "body",
                                    MapsKt.mapOf(new Pair<>("merchantId", payment.merchantId)), null, false,
                                    new WalletTransactionBuilder(payment, paymentMethodType, walletToken,
                                            repository.metaInformation), 12);
                            return Unit.INSTANCE;
                        }, 12);
                return Unit.INSTANCE;
            });
            String xml = repository.postXml(url, body, "text/xml");
            String errorCode;
            String transactionId;
            try {
                // Each value is read on its own from the raw answer. The transaction id is read
                // before the error check so that a reported error can carry it.
                errorCode = XmlValueReader.readValue(xml, "errorCode", true);
                String acqErrorCode = XmlValueReader.readValue(xml, "acqErrorCode", true);
                String errorMessage = XmlValueReader.readValue(xml, "errorMessage", true);
                String errorDetail = XmlValueReader.readValue(xml, "errorDetail", true);
                transactionId = XmlValueReader.readValue(xml, "uppTransactionId", true);
                // Any one of errorCode, errorMessage or errorDetail marks the answer as failed; an
                // acqErrorCode alone does not.
                if (errorCode != null || errorMessage != null || errorDetail != null) {
                    Map<String, String> details = new LinkedHashMap<>();
                    if (acqErrorCode != null) {
                        details.put("acqErrorCode", acqErrorCode);
                    }
                    // The status is the numeric error code, so "1403" gives 1403, or -1 when only
                    // a message or detail came back. A non-numeric code makes parseInt throw, and
                    // the catch below turns that into a ResponseParseException.
                    int status = errorCode != null ? Integer.parseInt(errorCode) : -1;
                    throw new BackendException(errorMessage, errorDetail, status, transactionId, details);
                }
            } catch (BackendException e) {
                // The server's own error is caught ahead of the general catch, so it reaches the
                // caller as a BackendException and not as a parse error.
                throw e;
            } catch (Exception e) {
                throw new ResponseParseException("The wallet transaction response cannot be parsed.", e);
            }
            // An answer with neither an error nor a transaction id is also unusable. This check is
            // outside the inner try, so its exception is not wrapped a second time.
            if (transactionId == null) {
                throw new ResponseParseException("The wallet transaction response has no transaction id.");
            }
            return new TransactionRef(transactionId);
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw never runs; it only tells the compiler that
            // the method ends here. Checked exceptions from the post, such as IOException, leave
            // invoke unchanged this way.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable unchanged, checked ones (such as IOException) included. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown with
        // its own type.
        throw (T) thrown;
    }
}
