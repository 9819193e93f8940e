/*
 * Asks the backend how much would be refunded for one season ticket: refundSeasonTicket posts the
 * device secret and the ticket id to the calculateRefundSeasonTicket endpoint and returns the
 * backend status together with the response's "amount" as a float. The constructor builds both
 * endpoint URLs at once, so the task is ready to use directly after construction.
 */
package app.season;

import org.apache.http.message.BasicNameValuePair;

import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.core.UrlUtils;
import app.json.FormParams;
import app.permission.session.CredentialStore;
import app.storage.error.StorageException;
import app.ui.util.JsonValues;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

/**
 * Task which encapsulates the REST communications for season ticket refunds.
 */
public class RefundTask extends TicketServiceBase<RefundTask.RefundResult, ServiceResponse> {

    public URL refundUrl;
    public URL calculateRefundUrl;

    public RefundTask(ListeningExecutorBase asyncExecutor, BackendRestService httpClient,
                      CredentialStore dataStore) {
        super(asyncExecutor, httpClient, dataStore);
        // Running initEndpoints here sets both URLs before any call, so refundSeasonTicket never
        // sees a null URL.
        initEndpoints(httpClient);
    }

    @Override
    public void initEndpoints(BackendRestService httpClient) {
        refundUrl = UrlUtils.toUrlWithPath(httpClient.baseUrl, "refundSeasonTicket");
        calculateRefundUrl = UrlUtils.toUrlWithPath(httpClient.baseUrl, "calculateRefundSeasonTicket");
    }

    /**
     * Asks the backend for the refund amount of the given season ticket.
     */
    public RefundResult refundSeasonTicket(String seasonTicketId) throws StorageException, IOException, ParseException {

        FormParams params = new FormParams();
        // A null secret or ticket id is sent as the text "null", because String.valueOf turns null
        // into that string.
        params.params.add(new BasicNameValuePair("devicePassword", String.valueOf(dataStore.getSecret())));
        params.params.add(new BasicNameValuePair("seasonTicketId", String.valueOf(seasonTicketId)));
        // This posts to calculateRefundUrl; the body must parse to a JSON object, or the cast
        // throws ClassCastException.
        JSONObject jsonResponse = (JSONObject) JSONValue.parse(httpClient.sendPost(calculateRefundUrl, params.params));
        ServiceResponse response = httpClient.toResponse(jsonResponse);
        // If JsonValues.getDouble returns null for a missing amount, floatValue() throws
        // NullPointerException; narrowing the double to float can also drop precision.
        Double refundAmountValue = JsonValues.getDouble(jsonResponse, "amount");
        return new RefundResult(response, refundAmountValue.floatValue());
    }

    public static class RefundResult extends ServiceResponse {

        public float refundAmount;

        /**
         * Copies status, severity and message from the parsed response by enum name and adds the
         * refund amount.
         */
        public RefundResult(ServiceResponse response, float refundAmount) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            this.refundAmount = refundAmount;
        }
    }
}
