/*
 * Represents a subscription purchase with its terms, customer, active flag and expiry. The
 * constructor passes purchase time 0 and an empty payload to Purchase, and stores the date
 * argument as validUntil.
 */
package app.billing.model;

import app.customer.model.Customer;

import java.util.Date;

public class SubscriptionPurchase extends Purchase {

    public Subscription subscription;
    public Customer details;
    public boolean active;
    public Date validUntil;

    public SubscriptionPurchase(String orderId, Date date, float price, Subscription s, Customer details, boolean active) {
        super(orderId, price, 0, "");
        this.subscription = s;
        this.details = details;
        this.active = active;
        this.validUntil = date;


    }
}
