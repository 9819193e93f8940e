/*
 * Describes a one-step flow that opens IdentifyCodeInputActivity and, through configureIntent,
 * puts ServiceType.ESR under "stmMdl", the key InputActivityBase reads its model from.
 */
package app.identify.flow;

import android.content.Intent;

import ch.dravitor.mobile.android.ui.input.IdentifyCodeInputActivity;

import app.camera.ServiceType;
import app.ui.base.PageFlow;

import java.util.ArrayList;
import java.util.Collections;

public class IdentifyCodeStep extends PageFlow {

    @Override
    public void configureIntent(Intent intent){
        intent.putExtra("stmMdl", ServiceType.ESR);
    }

    @Override
    public ArrayList<Class> getStepClasses(){
        return new ArrayList<Class>(Collections.singletonList(IdentifyCodeInputActivity.class));
    }
}
