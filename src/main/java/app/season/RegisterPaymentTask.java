/*
 * Registers a payment method for one transport company as a Callable. It posts the stored device
 * secret and the company name to the service's registerUrl. It then builds a RegisterPaymentResult
 * from the reply's common status fields and its mobile token.
 */
package app.season;

import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.json.JsonBuilder;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.net.URL;
import java.util.concurrent.Callable;

public class RegisterPaymentTask implements Callable<TicketService.RegisterPaymentResult>  {
    public final TicketService service;
    public final TransportCompany company;

    public RegisterPaymentTask(TicketService service, TransportCompany company) {
        this.service = service;
        this.company = company;
    }

    @Override
    public TicketService.RegisterPaymentResult call() throws Exception {

        BackendRestService client = service.httpClient;

        URL registerUrl = service.registerUrl;
        JsonBuilder json = new JsonBuilder();

        // The secret is read from the credential store when call() runs, not when the task is
        // built. A failure to read it leaves call() before any request is sent.
        json.put2("devicePassword", service.dataStore.getSecret());
        json.put2("company",company.getName());

        String responseBody = client.sendWithParams(registerUrl, json.build());

        // The reply must parse to a JSONObject; any other top-level value fails this cast.
        JSONObject jsonObject = (JSONObject) JSONValue.parse(responseBody);
        ServiceResponse serviceResponse = service.httpClient.toResponse(jsonObject);

        // If the reply has no mobileToken key, the result carries null. A value that is not a
        // string fails this cast with a ClassCastException.
        String mobileToken = (String)jsonObject.get("mobileToken");

        TicketService.RegisterPaymentResult result = new TicketService.RegisterPaymentResult(serviceResponse, mobileToken);

        return result;
    }

}
