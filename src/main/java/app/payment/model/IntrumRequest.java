/*
 * Converts the optional settings of an Intrum payment request into a flat map of string
 * parameters. The constructor only stores fifteen nullable fields. toMap then walks them in a
 * fixed order, looks up each parameter name in the nested Key enum, turns Booleans into flag text
 * through Keys.putFlag and Integers into decimal text, and hands each pair to
 * CommonUtilsKt.putIfNotNull. Custom data items get numbered parameter names, and the finished map
 * keeps the order in which keys were written.
 */
package app.payment.model;

import app.util.CommonUtilsKt;
import app.payment.model.IntrumRequest.Keys.Key;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IntrumRequest {

    /**
     * Shared instance that toMap hands to putFlag.
     */
    public static final Keys KEYS = new Keys();

    public final String subtype;

    public final Boolean customerEmailConfirmed;

    public final String customerInfo1;

    public final String customerInfo2;

    public final String deliveryMethod;

    public final String deviceFingerprintId;

    public final Boolean paperInvoice;

    public final Integer repaymentType;

    public final String riskOwner;

    public final String siteId;

    public final String verifiedDocumentType;

    public final String verifiedDocumentNumber;

    public final String verifiedDocumentIssuer;

    public final List<String> customData;

    public final Integer firstRateAmount;

    public IntrumRequest(
            String subtype,
            Boolean customerEmailConfirmed,
            String customerInfo1,
            String customerInfo2,
            String deliveryMethod,
            String deviceFingerprintId,
            Boolean paperInvoice,
            Integer repaymentType,
            String riskOwner,
            String siteId,
            String verifiedDocumentType,
            String verifiedDocumentNumber,
            String verifiedDocumentIssuer,
            List<String> customData,
            Integer firstRateAmount) {
        this.subtype = subtype;
        this.customerEmailConfirmed = customerEmailConfirmed;
        this.customerInfo1 = customerInfo1;
        this.customerInfo2 = customerInfo2;
        this.deliveryMethod = deliveryMethod;
        this.deviceFingerprintId = deviceFingerprintId;
        this.paperInvoice = paperInvoice;
        this.repaymentType = repaymentType;
        this.riskOwner = riskOwner;
        this.siteId = siteId;
        this.verifiedDocumentType = verifiedDocumentType;
        this.verifiedDocumentNumber = verifiedDocumentNumber;
        this.verifiedDocumentIssuer = verifiedDocumentIssuer;
        this.customData = customData;
        this.firstRateAmount = firstRateAmount;
    }

    public final Map<String, String> toMap() {
        // A LinkedHashMap is used so the entries come out in the order written below rather than
        // in hash order.
        Map<String, String> map = new LinkedHashMap<>();
        Keys keys = KEYS;
        Key key = Key.SUBTYPE;
        CommonUtilsKt.putIfNotNull(map, key.key, this.subtype);
        Key key2 = Key.CUSTOMER_EMAIL_CONFIRMED;
        // Goes through putFlag rather than a direct call because a Boolean needs text:
        // CUSTOMER_EMAIL_CONFIRMED has no custom spellings, so true becomes "true".
        Keys.putFlag(keys, map, key2, this.customerEmailConfirmed);
        Key key3 = Key.CUSTOMER_INFO_1;
        CommonUtilsKt.putIfNotNull(map, key3.key, this.customerInfo1);
        Key key4 = Key.CUSTOMER_INFO_2;
        CommonUtilsKt.putIfNotNull(map, key4.key, this.customerInfo2);
        Key key5 = Key.DELIVERY_METHOD;
        CommonUtilsKt.putIfNotNull(map, key5.key, this.deliveryMethod);
        Key key6 = Key.DEVICE_FINGERPRINT_ID;
        CommonUtilsKt.putIfNotNull(map, key6.key, this.deviceFingerprintId);
        Key key7 = Key.PAPER_INVOICE;
        // PAPER_INVOICE is the one key with custom flag spellings, so false becomes "NO" and true
        // becomes "YES".
        Keys.putFlag(keys, map, key7, this.paperInvoice);
        Key key8 = Key.REPAYMENT_TYPE;
        Integer n = this.repaymentType;
        // A null repaymentType stays null instead of becoming the text null; 3 becomes "3".
        CommonUtilsKt.putIfNotNull(map, key8.key, n == null ? null : n.toString());
        Key key9 = Key.RISK_OWNER;
        CommonUtilsKt.putIfNotNull(map, key9.key, this.riskOwner);
        Key key10 = Key.SITE_ID;
        CommonUtilsKt.putIfNotNull(map, key10.key, this.siteId);
        Key key11 = Key.VERIFIED_DOCUMENT_TYPE;
        CommonUtilsKt.putIfNotNull(map, key11.key, this.verifiedDocumentType);
        Key key12 = Key.VERIFIED_DOCUMENT_NUMBER;
        CommonUtilsKt.putIfNotNull(map, key12.key, this.verifiedDocumentNumber);
        Key key13 = Key.VERIFIED_DOCUMENT_ISSUER;
        CommonUtilsKt.putIfNotNull(map, key13.key, this.verifiedDocumentIssuer);
        List<String> list = this.customData;
        if (list != null) {
            // Custom data entries are numbered starting at 1.
            int index = 0;
            for (String str : list) {
                // The position advances for every element, including null ones, so for ["a", null,
                // "c"] the names are intrumCustomData_1_, intrumCustomData_2_ and
                // intrumCustomData_3_, and "c" keeps position 3.
                int position = index + 1;
                Key key14 = Key.CUSTOM_DATA;
                CommonUtilsKt.putIfNotNull(map, key14.key + '_' + position + '_', str);
                index = position;
            }
        }
        Key key15 = Key.FIRST_RATE_AMOUNT;
        Integer n2 = this.firstRateAmount;
        // firstRateAmount is written last, after all custom data entries, and is converted the
        // same way as repaymentType.
        CommonUtilsKt.putIfNotNull(map, key15.key, n2 == null ? null : n2.toString());
        // MapsKt.toMap keeps the insertion order of the built map.
        return MapsKt.toMap(map);
    }

    public static final class Keys {

        public Keys() {
        }

        public static final void putFlag(Keys keys, Map<String, String> map, Key key, Boolean bool) {
            String str = key.key;
            // Picks the text for a flag: null stays null, true uses the key's trueValue and false
            // its falseValue, each falling back to "true" or "false" when unset.
            String str2 = bool == null ? null : bool.booleanValue() ? key.trueValue == null ? "true" : key.trueValue : key.falseValue == null ? "false" : key.falseValue;
            CommonUtilsKt.putIfNotNull(map, str, str2);
        }

        /**
         * Each constant pairs a wire parameter name with optional true and false spellings, which
         * only putFlag reads.
         */
        public enum Key {
            SUBTYPE("sub_pmethod", null, null, 6),
            CUSTOMER_EMAIL_CONFIRMED("intrumCustomerEmailConfirmed", null, null, 6),
            CUSTOMER_INFO_1("intrumCustomerInfo1", null, null, 6),
            CUSTOMER_INFO_2("intrumCustomerInfo2", null, null, 6),
            DELIVERY_METHOD("intrumDeliveryMethod", null, null, 6),
            DEVICE_FINGERPRINT_ID("intrumDeviceFingerprintId", null, null, 6),
            PAPER_INVOICE("intrumPaperInvoice", "YES", "NO"),
            REPAYMENT_TYPE("intrumRepaymentType", null, null, 6),
            RISK_OWNER("intrumRiskOwner", null, null, 6),
            SITE_ID("intrumSiteID", null, null, 6),
            VERIFIED_DOCUMENT_TYPE("intrumVerifiedDocument1Type", null, null, 6),
            VERIFIED_DOCUMENT_NUMBER("intrumVerifiedDocument1Number", null, null, 6),
            VERIFIED_DOCUMENT_ISSUER("intrumVerifiedDocument1Issuer", null, null, 6),
            CUSTOM_DATA("intrumCustomData", null, null, 6),
            FIRST_RATE_AMOUNT("intrumFirstRateAmount", null, null, 6);

            public final String key;

            public final String trueValue;

            public final String falseValue;

            /**
             * Sets all three values directly; PAPER_INVOICE is the only constant built through
             * this form, so it is the only one with non-null flag spellings.
             */
            Key(String str, String str2, String str3) {
                this.key = str;
                this.trueValue = str2;
                this.falseValue = str3;
            }

            // Default-argument form: only the key is used, both flag values stay unset.
            Key(String str, String str2, String str3, int mask) {
                this(str, null, null);
            }
        }
    }
}
