/*
 * Callable that sends the three photo strings of an IdInputModel, together with the session
 * secret, to the account service's verifyPhotoUrl and parses the reply into a ServiceResponse.
 * After the upload it fetches the account info and saves the customer record, then returns the
 * parsed response.
 */
package app.photo.verification;

import ch.dravitor.mobile.android.ui.personal_photo.RequestPhotoVerificationActivity;

import app.account.service.AccountService;
import app.backend.rest.model.ServiceResponse;
import app.customer.model.CustomerRecord;
import app.identity.IdInputModel;
import app.json.JsonBuilder;

import java.util.concurrent.Callable;

public class PhotoUploadTask implements Callable {

    public final RequestPhotoVerificationActivity activity;

    public final IdInputModel photoData;

    public PhotoUploadTask(RequestPhotoVerificationActivity activity, IdInputModel model) {
        this.activity = activity;
        this.photoData = model;
    }

    @Override
    public Object call() throws Exception {

        String photo = photoData.frontPath;
        String idPhoto = photoData.backPath;
        String idPhotoBack = photoData.photoPath;


        // Two of the values are written to personalDataStorage.secureStore before the request is
        // sent, so they stay stored even if sending throws.
        activity.personalDataStorage.secureStore.putValue("tmpPht", photo);
        activity.personalDataStorage.secureStore.putValue("tmpIdasdada", idPhoto);

        AccountService customerSyncService = activity.customerSyncService;
        JsonBuilder json = new JsonBuilder();
        json.put2("devicePassword", customerSyncService.sessionContext.getSecret());
        json.put2("idPhotoBack", idPhotoBack);
        json.put2("idPhoto", idPhoto);
        json.put2("photo", photo);
        String response = customerSyncService.restService.sendWithParams(customerSyncService.verifyPhotoUrl, json.build());
        ServiceResponse result = customerSyncService.restService.parseResponse(response);
        // A failure while fetching or saving the account info is caught and the upload result is
        // still returned. Errors from sending or parsing happen outside this try and propagate
        // from call.
        try {
            CustomerRecord record = activity.customerSyncService.getAccountInfo().info;
            activity.personalDataStorage.saveCustomer(record);
        } catch (Exception e) {
           return result;
        }

        return result;
    }
}
