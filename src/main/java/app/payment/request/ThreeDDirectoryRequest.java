/*
 * Posts a 3-D Secure directory request for a merchant, currency and card alias, choosing the
 * registration or the ACS endpoint by a flag, and turns the XML reply into a TransactionStatus.
 * The request body comes from Directory3dServiceElement. A reply carrying errorCode, errorMessage
 * or errorDetail becomes a BackendException, and any other failure while reading the reply becomes
 * ResponseParseException. Errors from the post itself, like every throwable, leave invoke
 * unchanged through sneakyThrow.
 */
package app.payment.request;

import app.util.CommonUtilsKt;
import app.payment.result.TransactionStatus;
import ch.datatrans.payment.exception.BackendException;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Registers or queries the 3-D Secure enrollment (directory service). */
public final class ThreeDDirectoryRequest extends Lambda implements Function0 {

    public final PaymentRepository gateway;
    public final boolean registration;
    public final String merchantId;
    public final String alias;
    public final String currencyCode;

    /** @return the 3-D enrollment status together with the transaction id. */
    @Override
    public Object invoke() {
        try {
            String url;
            // The flag only selects the endpoint name; the request body and the reply handling are
            // the same for both.
            if (registration) {
                url = "XML_3DdirectoryRegistrations";
            } else {
                url = "XML_3DdirectoryAcs.jsp";
            }

            URL postUrl = this.gateway.endpoints.resolve(url);
            Map<String, String> metaInformation = this.gateway.metaInformation;
            String requestBody =
                    CommonUtilsKt.buildJsonString(
                            new Directory3dServiceElement(
                                    this.merchantId, this.currencyCode, this.alias, metaInformation));
            String xmlSource = this.gateway.postXml(postUrl, requestBody, "text/xml");
            try {
                String errorCode = XmlValueReader.readValue(xmlSource, "errorCode", true);
                String acqErrorCode = XmlValueReader.readValue(xmlSource, "acqErrorCode", true);
                String errorMessage = XmlValueReader.readValue(xmlSource, "errorMessage", true);
                String errorDetail = XmlValueReader.readValue(xmlSource, "errorDetail", true);
                String transactionId = XmlValueReader.readValue(xmlSource, "uppTransactionId", true);
                // An acqErrorCode alone does not count as failure; it is only copied into the
                // backend error map when one of these three values is present.
                if ((errorCode != null) || (errorMessage != null) || (errorDetail != null)) {
                    // With only a message or detail the status is -1; a non-numeric errorCode
                    // throws NumberFormatException, which the generic catch below wraps as
                    // ResponseParseException.
                    int status = (errorCode != null ? Integer.parseInt(errorCode) : -1);
                    Map<String, String> backendErrors = new LinkedHashMap<>();
                    if (acqErrorCode != null) {
                        backendErrors.put("acqErrorCode", acqErrorCode);
                    }

                    throw new BackendException(
                            errorMessage,
                            errorDetail,
                            status,
                            transactionId,
                            backendErrors);
                }

                boolean enrolled = "".equals(XmlValueReader.readValue(xmlSource, "enrolled", false));
                String statusTransactionId = XmlValueReader.readValue(xmlSource, "uppTransactionId", false);
                // A reply without uppTransactionId fails here with NullPointerException, which
                // also ends as ResponseParseException.
                Objects.requireNonNull(statusTransactionId);
                return new TransactionStatus(enrolled, statusTransactionId);
            } catch (BackendException ex) {
                // Both exception types are rethrown as they are so the generic catch below does
                // not wrap them again.
                throw ex;
            } catch (ResponseParseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new ResponseParseException("The status response cannot be parsed.", ex);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ThreeDDirectoryRequest(
            PaymentRepository gateway,
            boolean registration,
            String merchantId,
            String alias,
            String currencyCode) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.gateway = gateway;
        this.registration = registration;
        this.merchantId = merchantId;
        this.alias = alias;
        this.currencyCode = currencyCode;
    }

    /** Rethrows any throwable unchanged, including checked ones, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown unchanged with no throws
        // clause needed.
        throw (T) thrown;
    }
}
