/*
 * Posts the scanned pair to identifyService.qrCodeUrl as form fields, with request.second as token
 * and request.first as muaUuid, and turns the JSON reply into an IdentifyTokenResult. The result
 * holds the status parsed by serviceConfig.toResponse and the reply's phoneNumber value.
 */
package app.input.ui;

import org.apache.http.message.BasicNameValuePair;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import app.backend.rest.model.ServiceResponse;
import app.json.FormParams;
import app.season.IdentifyService;

import java.util.List;
import java.util.concurrent.Callable;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PhoneNumberTask implements Callable<IdentifyService.IdentifyTokenResult> {

    public final QrScanActivity.IdPair request;

    public final QrScanActivity activity;

    public PhoneNumberTask(QrScanActivity activity, QrScanActivity.IdPair request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public IdentifyService.IdentifyTokenResult call() throws Exception {
        IdentifyService identifyService = activity.identifyService;
        String token = request.second.toString();
        String uuid = request.first.toString();
        FormParams formParams = new FormParams();
        formParams.params.add(new BasicNameValuePair("token", String.valueOf(token)));
        formParams.params.add(new BasicNameValuePair("muaUuid", String.valueOf(uuid)));
        List params = formParams.params;
        // A reply that does not parse to a JSON object makes this cast throw, and the exception
        // leaves call(); a missing phoneNumber key only yields a null phone number.
        JSONObject json = (JSONObject) JSONValue.parse(identifyService.serviceConfig.sendPost(identifyService.qrCodeUrl, params));
        ServiceResponse response = identifyService.serviceConfig.toResponse(json);
        String phoneNumber = (String) json.get("phoneNumber");
        return new IdentifyService.IdentifyTokenResult(response, phoneNumber);
    }
}
