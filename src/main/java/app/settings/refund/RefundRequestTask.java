/*
 * Posts a refund request for one season ticket. It takes the refund service, its REST client, its
 * URL and the price from the activity, sends three form fields, and returns the parsed response.
 * As a Callable it lets any exception from sending or parsing reach the caller.
 */
package app.settings.refund;

import org.apache.http.message.BasicNameValuePair;
import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;

import app.backend.rest.BackendRestService;
import app.json.FormParams;
import app.season.RefundTask;

import java.net.URL;
import java.util.concurrent.Callable;

public class RefundRequestTask implements Callable {

    public final RefundActivity activity;
    public final String seasonTicketId;

    public RefundRequestTask(RefundActivity activity, String seasonTicketId) {
        this.activity = activity;
        this.seasonTicketId = seasonTicketId;
    }

    @Override
    public Object call() throws Exception {
        RefundTask refundSeasonTicketService = activity.refundSeasonTicketService;
        float price = activity.price;
        BackendRestService restService = refundSeasonTicketService.httpClient;
        URL url = refundSeasonTicketService.refundUrl;
        FormParams params = new FormParams();
        String devicePassword = refundSeasonTicketService.dataStore.getSecret();
        // String.valueOf turns a null secret into the text "null" rather than failing.
        params.params.add(new BasicNameValuePair("devicePassword", String.valueOf(devicePassword)));
        params.params.add(new BasicNameValuePair("seasonTicketId", String.valueOf(seasonTicketId)));
        // The float is boxed and then printed by Float.toString: for example, 12.5 becomes "12.5"
        // and 40 becomes "40.0".
        Float amount = price;
        params.params.add(new BasicNameValuePair("amount", String.valueOf(amount)));
        return restService.parseResponse(restService.sendPost(url, params.params));
    }

}
