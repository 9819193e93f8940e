/*
 * Backend client for season tickets. initEndpoints, called from the base constructor, sets the
 * endpoint URLs. confirmOrder and getSeasonTicket call the HTTP client directly with the stored
 * device secret, while the buy and rebuy tasks send their own requests and read the reply through
 * parseBuyResult. Each nested result type copies status, severity and message from the parsed
 * ServiceResponse and adds its own payload.
 */
package app.season;

import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.billing.model.DetailedPurchase;
import app.billing.model.Purchase;
import app.billing.store.PurchaseStore;
import app.core.UrlUtils;
import app.json.FormParams;
import app.json.JsonBuilder;
import app.permission.session.CredentialStore;
import app.storage.error.StorageException;
import app.ui.util.DateFormats;
import app.ui.util.JsonValues;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketService extends TicketServiceBase<TicketService.BuyTicketResult, TicketService.SeasonTicketResult> {

    /**
     * These fields are assigned by initEndpoints while the superclass constructor runs. They have
     * no initializers, so nothing overwrites them when this class's own initialization follows.
     */
    public URL confirmUrl;
    public URL buyUrl;
    public URL rebuyUrl;
    public URL seasonDataUrl;
    public URL registerUrl;

    public static class BuyTicketResult extends ServiceResponse {

        public BuyTicketResult(ServiceResponse response, float totalPrice, String orderRefNo, String mobileToken) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            // The purchase timestamp is the local time at which the reply is parsed, not a value
            // sent by the server.
            ticket = new Purchase(orderRefNo, totalPrice, new Date().getTime(), mobileToken);
        }

        public Purchase ticket;

    }

    public static class SeasonTicketResult extends ServiceResponse {
        public DetailedPurchase seasonTicket;

        public SeasonTicketResult(ServiceResponse response, DetailedPurchase ticket) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            this.seasonTicket = ticket;
        }
    }

    public static class RegisterPaymentResult extends ServiceResponse {

        public RegisterPaymentResult(ServiceResponse response, String mobileToken) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            this.mobileToken = mobileToken;
        }

        public String mobileToken;

    }



    public TicketService(ListeningExecutorBase session, BackendRestService httpClient, PurchaseStore purchaseStore, CredentialStore dataStore) {
        super(session, httpClient, dataStore);
    }

    @Override public void initEndpoints(BackendRestService client) {
        buyUrl = UrlUtils.toUrlWithPath(client.baseUrl, "buySeasonTicket");
        seasonDataUrl = UrlUtils.toUrlWithPath(client.baseUrl, "getSeasonTicketData");
        rebuyUrl = UrlUtils.toUrlWithPath(client.baseUrl, "rebuySeasonTicket");
        confirmUrl = UrlUtils.toUrlWithPath(client.baseUrl, "confirmOrder");
        registerUrl = UrlUtils.toUrlWithPath(client.baseUrl, "registerPaymentMethod");
    }

    public ServiceResponse confirmOrder( String alias, Date validUntil, String orderRefNo) throws StorageException, IOException {

        SimpleDateFormat format = DateFormats.dateFormat.get();
        // expirationDate is sent as a date formatted with the shared format; a null validUntil
        // makes format throw before any request is sent.
        String expirationDate = format.format(validUntil);

        JsonBuilder json = new JsonBuilder();

        json.put2("alias", alias);
        json.put2("expirationDate", expirationDate);
        json.put2("orderRefNo", orderRefNo);
        json.put2("devicePassword", dataStore.getSecret());

        JSONObject obj = json.build();

        String responseBody = httpClient.sendWithParams(confirmUrl, obj);

        // Only the common status fields are returned; nothing else in the reply reaches the
        // caller.
        return httpClient.parseResponse(responseBody);
    }



    public SeasonTicketResult getSeasonTicket(String orderRefNo) throws StorageException, IOException, ParseException {

        FormParams params = new FormParams();
        // String.valueOf turns a null order number or a null secret into the text "null" instead
        // of leaving the parameter out.
        params.params.add(new BasicNameValuePair("orderRefNo",String.valueOf(orderRefNo)));
        params.params.add(new BasicNameValuePair("devicePassword",String.valueOf(dataStore.getSecret())));

        String responseBody = httpClient.sendGet(seasonDataUrl, params.params);

        // The reply must be a top-level JSON object. The ticket is then built with the orderRefNo
        // read from the reply, not from the argument.
        JSONObject jsonObject = (JSONObject) JSONValue.parse(responseBody);

        ServiceResponse serviceResponse = httpClient.toResponse(jsonObject);

        String orderRefNumber = (String)jsonObject.get("orderRefNo");
        JSONObject seasonTicketJson = (JSONObject) jsonObject.get("seasonTicket");

        DetailedPurchase ticket = null;
        // If the reply has no seasonTicket object, the result carries a null ticket next to the
        // status fields.
        if (seasonTicketJson != null) {
            long timeMillis = new Date().getTime();
            ticket = parseTicket(orderRefNumber, seasonTicketJson);
        }

        SeasonTicketResult result = new SeasonTicketResult(serviceResponse, ticket);

        return result;
    }

    public BuyTicketResult parseBuyResult(String responseBody) throws ParseException {
        JSONObject jsonObject = (JSONObject) JSONValue.parse(responseBody);
        ServiceResponse serviceResponse = httpClient.toResponse(jsonObject);

        // totalPrice is read as a double and narrowed to float. The order number is read under the
        // key orderRefNumber, which differs from the orderRefNo key in the season data reply.
        Float totalPrice = JsonValues.getDouble(jsonObject,"totalPrice").floatValue();
        String orderRefNumber = (String)jsonObject.get("orderRefNumber");
        String mobileToken = (String)jsonObject.get("mobileToken");

        BuyTicketResult result = new BuyTicketResult(serviceResponse, totalPrice, orderRefNumber, mobileToken);

        return result;
    }

}
