/*
 * Pulls the client's season tickets from the backend: synchronize sends a GET with the device
 * secret to the synchronize endpoint, parses each element of "seasonTickets" into a
 * DetailedPurchase with the inherited parseTicket, and returns them with the server's timestamp
 * and a watermark string. initEndpoints must run before synchronize, because it is the only place
 * that sets the endpoint URL. The result copies the backend's status, severity and message.
 */
package app.season;

import org.apache.http.message.BasicNameValuePair;

import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.billing.model.DetailedPurchase;
import app.core.UrlUtils;
import app.json.FormParams;
import app.permission.session.CredentialStore;
import app.storage.error.StorageException;
import app.ui.util.DateFormats;
import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Task which synchronizes the season tickets between the client and the server.
 */
public class SynchronizeTask extends TicketServiceBase<SynchronizeTask.SynchronizeResult, Object> {

    /**
     * Null until initEndpoints sets it.
     */
    public URL syncUrl;

    public SynchronizeTask(ListeningExecutorBase asyncExecutor, BackendRestService httpClient,
                           CredentialStore dataStore) {
        super(asyncExecutor, httpClient, dataStore);
    }

    @Override
    public void initEndpoints(BackendRestService httpClient) {
        syncUrl = UrlUtils.toUrlWithPath(httpClient.baseUrl, "synchronize");
    }

    /**
     * @return the response with the season tickets, the timestamp and the watermark
     */
    public SynchronizeResult synchronize() throws StorageException, IOException, ParseException {

        final ServiceResponse response;
        final FormParams params = new FormParams();

        // String.valueOf sends the text "null" when the secret is null.
        params.params.add(new BasicNameValuePair("devicePassword", String.valueOf(dataStore.getSecret())));
        JSONObject jsonResponse = (JSONObject) JSONValue.parse(httpClient.sendGet(syncUrl, params.params));

        response = httpClient.toResponse(jsonResponse);

        Date endDate = null;
        // The timestamp is parsed before any ticket, so a malformed value throws ParseException
        // and no tickets are returned.
        endDate = DateFormats.timestampFormat.get().parse((String) jsonResponse.get("timestamp"));

        // A missing "seasonTickets" key yields null and fails on size(); the result list is
        // presized to the array's length.
        ArrayList seasonTickets = (JSONArray) jsonResponse.get("seasonTickets");
        ArrayList<DetailedPurchase> purchases = new ArrayList<>(seasonTickets.size());
        for (Object obj : seasonTickets) {
            long now = new Date().getTime();
            // Each element is cast to JSONObject, so a non-object entry throws ClassCastException
            // and aborts the whole sync.
            DetailedPurchase entry = parseTicket(null, (JSONObject) obj);
            purchases.add(entry);
        }

        // A missing watermark becomes "1"; a present one must have been parsed as an Integer, e.g.
        // 42 becomes "42", while any other type throws ClassCastException.
        String watermark = String.valueOf( (jsonResponse.get("watermark") != null) ? (Integer)jsonResponse.get("watermark") : 1);
        return new SynchronizeResult(response, purchases, endDate, watermark);
    }

    public static class SynchronizeResult extends ServiceResponse {

        public final ArrayList<DetailedPurchase> seasonTickets;

        public final Date timestamp;

        public final String watermark;

        /**
         * Copies status, severity and message from the parsed response by enum name and stores the
         * tickets, timestamp and watermark as given.
         */
        public SynchronizeResult(ServiceResponse response, ArrayList<DetailedPurchase> seasonTickets,
                                 Date timestamp, String watermark) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            this.seasonTickets = seasonTickets;
            this.timestamp = timestamp;
            this.watermark = watermark;
        }
    }
}
