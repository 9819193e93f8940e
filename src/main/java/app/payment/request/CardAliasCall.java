/*
 * Requests a card alias from the alias gateway as a zero-argument function. invoke signs the
 * merchant id plus card number with an HMAC-MD5 key, posts the request built from
 * AliasCCServiceXml, and reads tagged values from the XML reply. A reply with no errorCode,
 * errorMessage or errorDetail becomes a MaskedCard. Otherwise a BackendException is thrown, and
 * other failures while reading the reply become ResponseParseException.
 */
package app.payment.request;

import app.util.CommonUtilsKt;
import app.payment.result.MaskedCard;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.paymentmethods.Card;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Aliases a payment card to create the merchant specific hash code. */
public final class CardAliasCall extends Lambda implements Function0 {

    public final PaymentRepository gateway;
    public final String merchantId;
    public final Card card;
    public final Map<String, String> merchantProperties;

    /** @return masked card with alias. */
    @Override
    public Object invoke() {
        try {
            URL postUrl = this.gateway.endpoints.resolve("XML_AliasGateway.jsp");
            Map<String, String> metaInformation = this.gateway.metaInformation;
            String merchantId = this.merchantId;
            Card card = this.card;
            Map<String, String> merchantProperties = this.merchantProperties;

            StringBuilder sb = new StringBuilder().append(merchantId);
            String cardNumber = card.getNumber();
            // The signed text is the merchant id directly followed by the card number with no
            // separator, so changing the order or the joining changes the signature.
            String stringToSign = sb.append(cardNumber).toString();
            byte[] macKeyBytes = ResponseChecker.macKey;
            byte[] dataToSign = stringToSign.getBytes(StandardCharsets.UTF_8);
            byte[] macBytes;
            try {
                // Signing failures, such as an unavailable algorithm or an unusable key, are
                // wrapped in an unchecked exception; this block sits outside the parsing try, so
                // the wrapper reaches the caller unchanged through sneakyThrow rather than as a
                // parse error.
                SecretKeySpec macKey = new SecretKeySpec(macKeyBytes, "HmacMD5");
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(macKey);
                macBytes = mac.doFinal(dataToSign);
            } catch (Exception e) {
                throw new RuntimeException("Unable to create HmacMD5 signature.", e);
            }
            // Hex encoding of the MAC, zero-padded to two digits per byte.
            BigInteger macValue = new BigInteger(1, macBytes);
            // The width is two hex digits per MAC byte, so a 16-byte HmacMD5 result formats as
            // %032x; signum 1 keeps the value unsigned and the zero padding keeps leading zero
            // bytes, e.g. a first byte 0x0a yields a leading 0a rather than a.
            String signature = String.format("%0" + (macBytes.length << 1) + "x", macValue);
            String requestBody =
                    CommonUtilsKt.buildJsonString(
                            new AliasCCServiceXml(merchantId, card, signature, metaInformation, merchantProperties));

            // Failures from the post are not inside the parsing try, so they pass through the
            // outer catch and are rethrown as they are.
            String xmlSource =
                    this.gateway.postXml(postUrl, requestBody, "text/xml");
            try {
                String errorCode = XmlValueReader.readValue(xmlSource, "errorCode", true);
                String acqErrorCode = XmlValueReader.readValue(xmlSource, "acqErrorCode", true);
                String errorMessage = XmlValueReader.readValue(xmlSource, "errorMessage", true);
                String errorDetail = XmlValueReader.readValue(xmlSource, "errorDetail", true);
                String transactionId = XmlValueReader.readValue(xmlSource, "uppTransactionId", true);
                // Only these three values decide failure; an acqErrorCode on its own still counts
                // as success.
                if ((errorCode == null) && (errorMessage == null) && (errorDetail == null)) {
                    String alias = XmlValueReader.readValue(xmlSource, "aliasCC", false);
                    String maskedNumber = XmlValueReader.readValue(xmlSource, "maskedCC", false);
                    String aliasTransactionId = XmlValueReader.readValue(xmlSource, "uppTransactionId", true);
                    // A missing alias or masked number throws NullPointerException here, which the
                    // generic catch below turns into ResponseParseException.
                    Objects.requireNonNull(alias);
                    Objects.requireNonNull(maskedNumber);
                    return new MaskedCard(alias, maskedNumber, aliasTransactionId);
                }

                // A non-numeric errorCode makes parseInt throw NumberFormatException, which also
                // ends as ResponseParseException; -1 marks a reply that had only a message or a
                // detail.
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
            } catch (BackendException ex) {
                // BackendException and ResponseParseException are rethrown first so the generic
                // catch below does not wrap them a second time.
                throw ex;
            } catch (ResponseParseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new ResponseParseException("The card alias response cannot be parsed.", ex);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException return type only lets this throw
            // statement compile, and every throwable, checked or not, leaves invoke unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public CardAliasCall(
            PaymentRepository gateway,
            String merchantId,
            Card card,
            Map<String, String> merchantProperties) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.gateway = gateway;
        this.merchantId = merchantId;
        this.card = card;
        this.merchantProperties = merchantProperties;
    }

    /** Rethrows any throwable unchanged, including checked ones, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable is thrown
        // without wrapping and without a throws clause.
        throw (T) thrown;
    }
}
