/*
 * Extends the base purchase with a subscription, customer details, signature, SKU, three status
 * flags and a currency, all set once by the constructor and left public and mutable. Equality and
 * hashing look only at these added fields. The inherited order id, price, purchase time and
 * payload are ignored, so two records that differ only there compare equal. PurchaseStore relies
 * on this equals to decide whether a stored list changed, and PurchaseSerializer writes and reads
 * these fields in a fixed order.
 */
package app.billing.model;

import app.customer.model.Customer;

public class DetailedPurchase extends Purchase {

    public Subscription subscription;
    public Customer details;
    public String signature;
    public String sku;

    public boolean autoRenew;
    public boolean trial;
    public boolean cancelled;

    public String currency;


    public DetailedPurchase(String orderId, float price, long purchaseTime, Subscription subscription, Customer details, String signature, String sku, boolean autoRenew, boolean trial, boolean cancelled, String currency, String developerPayload) {
        super(orderId, price, purchaseTime, developerPayload);
        this.subscription = subscription;
        this.details = details;
        this.signature = signature;
        this.sku = sku;
        this.autoRenew = autoRenew;
        this.trial = trial;
        this.cancelled = cancelled;
        this.currency = currency;
    }


    /**
     * The cheap flag comparisons run first as early exits. Each reference field of this object is
     * then dereferenced without a null check, so a null subscription, details, signature, sku or
     * currency on this side throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DetailedPurchase)) return false;

        DetailedPurchase other = (DetailedPurchase) obj;

        if (this.autoRenew != other.autoRenew) return false;
        if (this.trial != other.trial) return false;
        if (this.cancelled != other.cancelled) return false;
        if (!this.subscription.equals(other.subscription)) return false;
        if (!this.details.equals(other.details)) return false;
        if (!this.signature.equals(other.signature)) return false;
        if (!this.sku.equals(other.sku)) return false;
        if (!this.currency.equals(other.currency)) return false;

        return true;
    }

    /**
     * Folds the same eight fields that equals uses, starting at 0 and multiplying by 31 each step,
     * with booleans counted as 1 or 0, so equal records hash alike. As with equals, a null
     * reference field throws.
     */
    @Override
    public int hashCode () {
        int result = 0;

        result = 31 * result + this.subscription.hashCode();
        result = 31 * result + this.details.hashCode();
        result = 31 * result + this.signature.hashCode();
        result = 31 * result + this.sku.hashCode();
        result = 31 * result + (this.autoRenew ? 1 : 0);
        result = 31 * result + (this.trial ? 1 : 0);
        result = 31 * result + (this.cancelled ? 1 : 0);
        result = 31 * result + this.currency.hashCode();

        return result;
    }
}
