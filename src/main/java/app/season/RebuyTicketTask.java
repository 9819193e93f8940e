/*
 * Runs one season-ticket rebuy as a Callable. It builds the same JSON as a purchase and parses the
 * reply the same way, but posts to the service's rebuyUrl. Any exception from these steps leaves
 * call().
 */
package app.season;

import app.billing.model.Ticket;
import net.minidev.json.JSONObject;

import java.util.concurrent.Callable;

public class RebuyTicketTask implements Callable<TicketService.BuyTicketResult>  {
    public final TicketService service;
    public final Ticket request;

    public RebuyTicketTask(TicketService service, Ticket request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public TicketService.BuyTicketResult call() throws Exception {

        JSONObject json = service.createTicketRequest(request);

        String responseBody = service.httpClient.sendWithParams(service.rebuyUrl, json);

        return service.parseBuyResult(responseBody);
    }

}
