/*
 * Shared base for the ticket services. It holds the executor, HTTP client and credential store,
 * and builds the JSON request used for both buy and rebuy. createTicketRequest writes address and
 * customer fields through inherited helpers, then the device secret and company, then a nested
 * seasonTicket object.
 */
package app.season;

import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.core.RequestMapper;
import app.json.JsonBuilder;
import app.permission.session.CredentialStore;
import app.storage.error.StorageException;
import app.ui.util.DateFormats;
import net.minidev.json.JSONObject;

import java.text.SimpleDateFormat;

public abstract class TicketServiceBase <T, K> extends RequestMapper {
    public ListeningExecutorBase session;
    public BackendRestService httpClient;
    public CredentialStore dataStore;

    public TicketServiceBase(ListeningExecutorBase session, BackendRestService client,  CredentialStore dataStore) {
        this.session = session;
        this.httpClient = client;
        this.dataStore = dataStore;
        // initEndpoints runs inside this constructor, before any subclass constructor body.
        // Implementations should therefore rely on the client argument rather than on subclass
        // state.
        initEndpoints(client);
    }

    public abstract void initEndpoints(BackendRestService client);

    public JSONObject createTicketRequest(Ticket request) throws StorageException {

        SimpleDateFormat format = DateFormats.dateFormat.get();
        JsonBuilder obj = new JsonBuilder();
        addAddressFields(obj, request.details.contact);
        // The stored token is sent as the customer id, so a storage failure stops building the
        // request before any field is sent.
        final String customerId = dataStore.getToken();

        addCustomerFields(request.details, format, obj, customerId);

        obj.put2("devicePassword", dataStore.getSecret());
        obj.put2("company", request.company.getName());
        // open the nested "seasonTicket" object
        obj.stack.addFirst(new JSONObject());
        obj.keyStack.addFirst("seasonTicket");
        // ticketClass is the slot's 1-based position: the first Slot constant is sent as "1".
        obj.put2("ticketClass", String.valueOf(request.subscription.slot.ordinal() + 1));
        // A MONTH cycle is sent as validity "4", and any other cycle as "8".
        obj.put2("validity", request.subscription.cycle == Subscription.Period.MONTH ? "4" : "8");
        obj.put2("validFrom", format.format(request.subscription.startDate));
        obj.put2("validTo", format.format(request.subscription.endDate));
        obj.endObject();

        return obj.build();
    }


}
