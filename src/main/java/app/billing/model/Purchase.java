/*
 * Immutable base purchase holding order id, price, purchase time and payload, reported to the
 * serialization layer under model id 4.
 */
package app.billing.model;

import app.serial.SerializableModel;

import app.ui.util.StringHelper;

import java.io.Serializable;

/**
 * Base class of the different kinds of purchases.
 */
public class Purchase implements SerializableModel, Serializable {

    public final String orderId;
    public final float price;
    public final long purchaseTime;
    public final String developerPayload;


    public Purchase(final String orderId, final float price, final long purchaseTime, final String developerPayload) {
        this.orderId = orderId;
        this.price = price;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;


    }

    /**
     * Only the order id goes into the text, combined with the prefix and closing brace through
     * StringHelper, and price and times are left out.
     */
    @Override
    public String toString() {
        return StringHelper.finish(StringHelper.builder("Purchase{orderId="), orderId, "}");
    }

    /**
     * DetailedPurchase and SelectedPurchase do not override this, so they report 4 as well.
     */
    @Override
    public int getModelId() {
        return 4;
    }
}
