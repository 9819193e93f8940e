/*
 * Groups the price details and ticket attributes of one product (customer type, discount flag,
 * class, validity and article code), all passed to the constructor and read through getters.
 */
package ch.dravitor.mobile.android.service.data.model;

public class ProductDescription {

    public PriceDetails prices;
    public String customerType;
    public boolean discounted;
    public String ticketClass;
    public String validity;
    public String articleCode;

    public ProductDescription(PriceDetails prices, String customerType, boolean discounted, String ticketClass, String validity, String articleCode) {
        this.prices = prices;
        this.customerType = customerType;
        this.discounted = discounted;
        this.ticketClass = ticketClass;
        this.validity = validity;
        this.articleCode = articleCode;
    }

    public String getArticleCode() {
        return this.articleCode;
    }

    public String getCustomerType() {
        return this.customerType;
    }

    /**
     * Returns the prices field; the getter name differs from the field, but the object is the
     * PriceDetails given to the constructor.
     */
    public PriceDetails getPriceDescription() {
        return prices;
    }

    public String getTicketClass() {
        return this.ticketClass;
    }

    public String getValidity() {
        return this.validity;
    }

    public boolean isDiscounted() {
        return this.discounted;
    }

}
