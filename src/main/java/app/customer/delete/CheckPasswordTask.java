/*
 * Asks the server whether the account may be deleted. It posts the session's secret as
 * "devicePassword" to the delete-customer URL and reads the boolean "success" field of the JSON
 * reply. It runs on the executor that DeleteCustomerHandler submits it to.
 */
package app.customer.delete;

import java.util.concurrent.Callable;

import app.account.service.AccountService;
import app.json.JsonBuilder;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class CheckPasswordTask implements Callable<Boolean> {
    public final DeleteCustomerHandler handler;

    public CheckPasswordTask(DeleteCustomerHandler deleteCustomerHandler) {
        this.handler = deleteCustomerHandler;
    }

    @Override
    public Boolean call() throws Exception {
        AccountService service = handler.owner;
        JsonBuilder request = new JsonBuilder();
        request.put2("devicePassword", service.sessionContext.getSecret());
        Boolean result = (Boolean) ((JSONObject) JSONValue.parse(
                service.restService.sendWithParams(service.deleteCustomerUrl, request.build()))).get("success");

        // A missing "success" field gives null here, which maps to false, so the caller receives a
        // non-null Boolean.
        return result != null && result;
    }
}
