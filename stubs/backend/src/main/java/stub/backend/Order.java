// Stand-in for the transport company's backend (which can't be had here), for tests and the README's
// start command: one season-ticket order and, once paid, its ticket.
package stub.backend;

import java.util.Date;

public final class Order {

    public enum State { PENDING, PAID, CANCELLED }

    public final String orderRefNo;
    /** Payment token handed to the app's payment screens. */
    public final String mobileToken;
    public final Date orderDate = new Date();
    /** Phone of the device that ordered. */
    public final String phone;
    /** Passenger data as sent with the order. */
    public final Customer holder;
    public final String company;

    public final int ticketClass;
    public final boolean monthly;
    public final Date begin;
    public final Date end;
    public final String customerType;
    public final boolean discount;
    public final String articleCode;
    public final double price;

    public State state = State.PENDING;
    /** Ordered through rebuySeasonTicket. */
    public boolean renewal;
    public String seasonTicketId;
    public String qrCode;
    public boolean refunded;
    public double refundAmount;

    Order(String orderRefNo, String mobileToken, String phone, Customer holder, String company, int ticketClass,
          boolean monthly, Date begin, Date end, String customerType, boolean discount, String articleCode,
          double price) {
        this.orderRefNo = orderRefNo;
        this.mobileToken = mobileToken;
        this.phone = phone;
        this.holder = holder;
        this.company = company;
        this.ticketClass = ticketClass;
        this.monthly = monthly;
        this.begin = begin;
        this.end = end;
        this.customerType = customerType;
        this.discount = discount;
        this.articleCode = articleCode;
        this.price = price;
    }
}
