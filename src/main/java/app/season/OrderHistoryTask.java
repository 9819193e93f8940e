/*
 * Fetches the season ticket order history with a GET that carries the device secret, and turns
 * each object in the response's "history" array into a SubscriptionPurchase holding price,
 * reference, order date, a Subscription (period, class, begin and end) and a Customer (gender, age
 * group, document type). initEndpoints must run before getOrderHistory, because it is the only
 * place that sets the endpoint URL. The result copies the backend's status, severity and message
 * and adds the parsed orders in response order.
 */
package app.season;

import org.apache.http.message.BasicNameValuePair;

import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.billing.model.Subscription;
import app.billing.model.SubscriptionPurchase;
import app.core.UrlUtils;
import app.customer.model.Customer;
import app.json.FormParams;
import app.permission.session.CredentialStore;
import app.resource.ArticleType;
import app.storage.error.StorageException;
import app.ui.util.DateFormats;
import app.ui.util.JsonValues;
import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Task which loads the season ticket order history from the backend.
 */
public class OrderHistoryTask
        extends TicketServiceBase<OrderHistoryTask.OrderHistoryResult, Object> {

    /**
     * Null until initEndpoints sets it.
     */
    public URL orderHistoryUrl;

    public OrderHistoryTask(ListeningExecutorBase asyncExecutor, BackendRestService httpClient,
                            CredentialStore dataStore) {
        super(asyncExecutor, httpClient, dataStore);
    }

    @Override
    public void initEndpoints(BackendRestService httpClient) {
        // Built from the inherited httpClient field, not from the parameter.
        orderHistoryUrl = UrlUtils.toUrlWithPath(this.httpClient.baseUrl, "getOrderHistory");
    }

    public OrderHistoryResult getOrderHistory() throws StorageException, IOException, ParseException {

        FormParams params = new FormParams();

        // String.valueOf sends the text "null" when the secret is null.
        params.params.add(new BasicNameValuePair("devicePassword", String.valueOf(dataStore.getSecret())));
        // The body must parse to a JSON object; any other top-level value makes this cast throw
        // ClassCastException.
        JSONObject jsonResponse = (JSONObject) JSONValue.parse(httpClient.sendGet(orderHistoryUrl, params.params));

        ServiceResponse response = httpClient.toResponse(jsonResponse);
        // A missing "history" key yields null, and the loop below then fails on size().
        ArrayList history = (JSONArray) jsonResponse.get("history");

        JSONObject tmp;
        ArrayList<SubscriptionPurchase> orders = new ArrayList<>();

        for (int i = 0; i < history.size(); i++) {
            tmp = (JSONObject) history.get(i);
            // The price is unboxed with floatValue() when the entry is built, so a null here
            // throws NullPointerException there.
            Double totalPrice = JsonValues.getDouble(tmp, "totalPrice");
            String orderRefNo = (String) tmp.get("orderRefNo");
            // A malformed orderDate, beginDate or endDate throws ParseException, which aborts the
            // whole history rather than skipping one entry.
            Date orderDate = DateFormats.dateFormat.get().parse((String) tmp.get("orderDate"));
            JSONObject seasonTicketHistory = (JSONObject) tmp.get("seasonTicketHistory");
            String seasonTicketId = (String) seasonTicketHistory.get("seasonTicketId");
            // Only the exact text "MALE" gives MALE; any other value, including a missing one,
            // gives FEMALE.
            Customer.Gender gender = (Customer.Gender.MALE.name().equals(seasonTicketHistory.get("genderType"))) ? Customer.Gender.MALE : Customer.Gender.FEMALE;
            Date beginDate = DateFormats.dateFormat.get().parse((String) seasonTicketHistory.get("beginDate"));
            Date endDate = DateFormats.dateFormat.get().parse((String) seasonTicketHistory.get("endDate"));
            // Matches the upper-cased name of SECOND; every other value, including a missing one,
            // falls back to FIRST.
            Subscription.Slot slot = (Subscription.Slot.SECOND.name().toUpperCase().equals(seasonTicketHistory.get("ticketClass"))) ? Subscription.Slot.SECOND : Subscription.Slot.FIRST;

            Object validity = seasonTicketHistory.get("validity");
            // Only the string "4" selects MONTH; any other value, a missing key or a numeric 4
            // (which does not equal the string) selects ANNUAL.
            Subscription.Period period = ("4".equals(validity)) ? Subscription.Period.MONTH : Subscription.Period.ANNUAL;

            Subscription subscription = new Subscription(period, slot, beginDate, endDate);
            Customer customer = new Customer();
            customer.gender = gender;
            // Without a customerType key the customer stays ADULT and its document type is not set
            // here.
            Customer.AgeGroup ageGroup = Customer.AgeGroup.ADULT;
            customer.ageGroup = ageGroup;

            if (seasonTicketHistory.containsKey("customerType")) {
                String customerType = (String) seasonTicketHistory.get("customerType");
                // The same customerType value is tested against both enums, e.g. "JOB" gives ADULT
                // with document type JOB, while "JUNIOR" gives JUNIOR with document type NONE.
                ageGroup = (Customer.AgeGroup.JUNIOR.name().equals(customerType)) ? Customer.AgeGroup.JUNIOR : (Customer.AgeGroup.SENIOR.name().equals(customerType)) ? Customer.AgeGroup.SENIOR : Customer.AgeGroup.ADULT;
                customer.documentType = ArticleType.IV.name().equals(customerType) ? ArticleType.IV :
                    ArticleType.JOB.name().equals(customerType) ? ArticleType.JOB : ArticleType.NONE;
                customer.ageGroup = ageGroup;
            }

            // Only the exact value "Y" marks the entry as an upgrade; anything else, including
            // absence, is false.
            boolean ticketUpgrade = "Y".equals(seasonTicketHistory.get("discount"));

            SubscriptionPurchase entry = new SubscriptionPurchase(orderRefNo, orderDate, totalPrice.floatValue(), subscription, customer, ticketUpgrade);
            orders.add(entry);
        }

        return new OrderHistoryResult(response, orders);
    }

    /**
     * Carries the backend status fields copied by name from the parsed response, plus the orders
     * list as passed in.
     */
    public static class OrderHistoryResult extends ServiceResponse {

        public List<SubscriptionPurchase> orders;

        public OrderHistoryResult(ServiceResponse response, List<SubscriptionPurchase> orders) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            this.orders = orders;
        }

    }

}
