/*
 * Defines the page sequence for capturing a personal photo and an identity document photo on top
 * of PageFlow. The two done flags decide which steps getStepClasses returns. configureIntent puts
 * the shared IdInputModel into an intent under "stmMdl". createIntent only delegates to PageFlow.
 */
package app.photo;

import android.app.Activity;
import android.content.Intent;

import ch.dravitor.mobile.android.ui.personal_photo.IdChooserInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.IdPhotoInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PersonalPhotoInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PhotoOverviewActivity;
import ch.dravitor.mobile.android.ui.personal_photo.RequestPhotoVerificationActivity;

import app.customer.serializer.CustomerStorage;
import app.async.future.ListeningExecutorBase;
import app.identity.IdInputModel;
import app.ui.base.PageFlow;

import java.util.ArrayList;

public class PersonalPhotoFlow extends PageFlow {

    public boolean personalPhotoDone = false;
    public boolean idChooserDone = false;
    public IdInputModel idModel;

    public PersonalPhotoFlow(ListeningExecutorBase listeningExecutorBase, CustomerStorage storage) {
    }

    @Override
    public void configureIntent(Intent intent) {
        // This uses the Serializable overload of putExtra, since IdInputModel implements
        // Serializable.
        intent.putExtra("stmMdl", this.idModel);
    }

    @Override
    public ArrayList<Class> getStepClasses() {
        ArrayList<Class> flow = new ArrayList<>();
        // Worked cases: with both flags false there are six steps, and PhotoOverviewActivity
        // appears twice. With only personalPhotoDone true there are four steps: the three ID steps
        // plus verification. With both true the list is empty.
        if(!personalPhotoDone) {
            flow.add(PersonalPhotoInputActivity.class);
            flow.add(PhotoOverviewActivity.class);
        }
        if(!idChooserDone) {
            flow.add(IdChooserInputActivity.class);
            flow.add(IdPhotoInputActivity.class);
            flow.add(PhotoOverviewActivity.class);
        }
        if(!personalPhotoDone || !idChooserDone) {
            flow.add(RequestPhotoVerificationActivity.class);
        }
        return flow;
    }

    @Override
    public Intent createIntent(Activity source) {
        Intent stepIntent = super.createIntent(source);
        return stepIntent;
    }


}
