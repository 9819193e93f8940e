package ch.dravitor.mobile.android.service.data.model;

import java.util.Date;

/**
 * A product price and the dates between which it applies; a null end date means no end.
 */
public class PriceDetails {

    public Date startDate;
    public Date endDate;
    public float price;

    public PriceDetails(Date startDate, Date endDate, float price) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.price = price;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public float getPrice() {
        return price;
    }
}
