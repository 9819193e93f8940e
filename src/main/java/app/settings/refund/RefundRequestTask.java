package app.settings.refund;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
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

    /**
     * Posts devicePassword, seasonTicketId and amount as form pairs. String.valueOf turns a null
     * password or id into the text "null". The float price is boxed and rendered by
     * Float.toString, so 12.5f becomes "12.5" and 60f becomes "60.0".
     */
    @Override
    public Object call() throws Exception {
        RefundTask refundSeasonTicketService = activity.refundSeasonTicketService;
        float price = activity.price;
        BackendRestService restService = refundSeasonTicketService.restService;
        URL url = refundSeasonTicketService.url;
        FormParams params = new FormParams();
        String devicePassword = refundSeasonTicketService.credentials.getDevicePassword();
        params.pairs.add(new BasicNameValuePair("devicePassword", String.valueOf(devicePassword)));
        params.pairs.add(new BasicNameValuePair("seasonTicketId", String.valueOf(seasonTicketId)));
        Float amount = price;
        params.pairs.add(new BasicNameValuePair("amount", String.valueOf(amount)));
        return restService.readResponse(restService.postForm(url, params.pairs));
    }

}
