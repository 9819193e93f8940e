/*
 * Runs one season-ticket purchase as a Callable. The service turns the Ticket into JSON, its HTTP
 * client posts that to buyUrl, and parseBuyResult turns the reply into a BuyTicketResult. Any
 * exception from these steps leaves call().
 */
package app.season;

import app.billing.model.Ticket;
import net.minidev.json.JSONObject;

import java.util.concurrent.Callable;

public class BuyTicketTask implements Callable<TicketService.BuyTicketResult>  {
    public final TicketService service;
    public final Ticket request;

    public BuyTicketTask(TicketService service, Ticket request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public TicketService.BuyTicketResult call() throws Exception {

        JSONObject json = service.createTicketRequest(request);

        String responseBody = service.httpClient.sendWithParams(service.buyUrl, json);

        return service.parseBuyResult(responseBody);
    }

}
