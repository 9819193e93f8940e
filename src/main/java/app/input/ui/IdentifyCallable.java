/*
 * Runs the identification request and then refreshes local customer data. It builds form
 * parameters from the reference number, birth date, zip code and the device secret, posts them to
 * the endpoint chosen by the model's ServiceType, and wraps the reply in an IdentifyStatusResult.
 * Only after that POST returns does it fetch and store the account info and synchronize season
 * tickets, then it hands back the status result.
 */
package app.input.ui;

import org.apache.http.message.BasicNameValuePair;
import ch.dravitor.mobile.android.ui.input.IdentifyCodeInputActivity;

import app.account.service.AccountService;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.camera.ServiceType;
import app.json.FormParams;
import app.season.IdentifyService;
import app.season.SynchronizeTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class IdentifyCallable implements Callable{

    public final IdentifyCodeInputActivity activity;
    public final String referenceNumber;
    public final Date birthDate;
    public final String zipCode;

    public IdentifyCallable(final IdentifyCodeInputActivity activity,  final String referenceNumber, final Date birthDate, final String zipCode){
        this.activity = activity;
        this.referenceNumber = referenceNumber;
        this.birthDate = birthDate;
        this.zipCode = zipCode;
    }

    @Override
    public Object call() throws Exception {
        final IdentifyService identifyService = activity.identifyService;
        final String ref = referenceNumber;
        final Date birthday = birthDate;
        final String zip = zipCode;
        final ServiceType type = (ServiceType) activity.model;

        FormParams formParams = new FormParams();
        // the key of the reference number depends on the service type
        int keyOrdinal = type.ordinal();
        // Ordinal 1 selects "tnwId", 2 or 3 "sbbCustomerNo", 4 "email" and any other ordinal
        // "esrRefNo"; e.g. ordinal 3 fails the second test and yields "sbbCustomerNo". The
        // endpoint choice below uses the same ordinal mapping, so key and URL always match.
        String idKey = keyOrdinal != 1
                ? keyOrdinal != 2 && keyOrdinal != 3 ? keyOrdinal != 4 ? "esrRefNo" : "email" : "sbbCustomerNo"
                : "tnwId";
        // String.valueOf turns a null reference number into the text "null" rather than skipping
        // the parameter; the same holds for the zip code.
        formParams.params.add(new BasicNameValuePair(idKey, String.valueOf(ref)));
        // birthDate must be set; it is sent in year-month-day form.
        String dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").format(birthday);
        formParams.params.add(new BasicNameValuePair("dateOfBirth", String.valueOf(dateOfBirth)));
        formParams.params.add(new BasicNameValuePair("zip", String.valueOf(zip)));
        String devicePassword = identifyService.httpFactory.getSecret();
        formParams.params.add(new BasicNameValuePair("devicePassword", String.valueOf(devicePassword)));
        List paramList = formParams.params;
        BackendRestService restService = identifyService.serviceConfig;
        // the endpoint depends on the service type as well
        int endpointOrdinal = type.ordinal();
        JSONObject json = (JSONObject) JSONValue.parse(restService.sendPost(endpointOrdinal != 1
                ? endpointOrdinal != 2 && endpointOrdinal != 3 ? endpointOrdinal != 4 ? identifyService.esrUrl : identifyService.emailUrl
                : identifyService.sbbUrl : identifyService.tnwUrl, paramList));
        ServiceResponse response = identifyService.serviceConfig.toResponse(json);
        final IdentifyService.IdentifyStatusResult statusResult = new IdentifyService.IdentifyStatusResult(response);

        // An exception from the account lookup or the synchronization leaves call(), so the caller
        // sees a failure even when the identify request itself returned.
        AccountService.AccountResponse accountResponse = activity.customerSyncService.getAccountInfo();
        activity.personalDataStorage.saveCustomer(accountResponse.info);

        SynchronizeTask.SynchronizeResult synchronizeResult = activity.synchronizeService.synchronize();
        // An empty ticket list leaves previously stored purchases untouched.
        if(synchronizeResult.seasonTickets.size() > 0) {
            activity.purchaseStorage.savePurchases(synchronizeResult.seasonTickets);
        }

        return statusResult;
    }
}
