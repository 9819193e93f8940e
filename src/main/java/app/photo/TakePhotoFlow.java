/*
 * Builds a photo capture sequence: the camera step always, then a crop step only when the
 * PhotoConfig enables cropping. The constructor stores the target path, the config and the request
 * code, and configureIntent copies all three into an intent.
 */
package app.photo;

import android.content.Intent;

import ch.dravitor.mobile.android.ui.gesture.CropActivity;
import ch.dravitor.mobile.android.ui.input.photo.TakePhotoActivity;

import app.ui.base.PageFlow;

import java.util.ArrayList;

public class TakePhotoFlow extends PageFlow {

    public PhotoConfig photoConfig;

    public int requestCode;

    public String photoPath;

    public TakePhotoFlow(String s, PhotoConfig config, int rqCode) {
        photoPath = s;
        photoConfig = config;
        requestCode = rqCode;
    }

    @Override
    public void configureIntent(Intent intent) {
        intent.putExtra("rqsCd", requestCode);
        intent.putExtra("config", photoConfig);
        intent.putExtra("path", photoPath);
    }

    @Override
    public ArrayList<Class> getStepClasses() {
        ArrayList<Class> flow = new ArrayList<>(2);
        flow.add(TakePhotoActivity.class);
        // photoConfig must be non-null here, or reading cropEnabled throws.
        if(photoConfig.cropEnabled) {
            flow.add(CropActivity.class);
        }
        return flow;
    }

}
