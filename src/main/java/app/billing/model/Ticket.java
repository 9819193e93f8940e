/*
 * Sellable product with a transport company and price, whose details and subscription start as new
 * empty objects instead of null.
 */
package app.billing.model;

import app.customer.model.Customer;

import ch.dravitor.mobile.android.service.data.model.TransportCompany;

public class Ticket extends Product {


    public TransportCompany company;
    public double price;

    public Customer details = new Customer();
    public Subscription subscription  = new Subscription();

}
