package ch.dravitor.mobile.android.ui.identify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.camera.ServiceType;
import app.input.ui.InputActivityBase;
import app.ui.base.ToolbarActivity;

/**
 * Lets the user pick how to identify: by ESR reference, TNW card, SBB customer number, SwissPass
 * or web shop e-mail. The pick opens IdentifyCodeInputActivity through IdentifyCodeStep with that
 * ServiceType as its model.
 */
public class IdentifyOptionsActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.identify_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_options);

        findViewById(R.id.identifyOptionEsr).setOnClickListener(this);
        findViewById(R.id.identifyOptionTnw).setOnClickListener(this);
        findViewById(R.id.identifyOptionSbb).setOnClickListener(this);
        findViewById(R.id.identifyOptionSwissPass).setOnClickListener(this);
        findViewById(R.id.identifyOptionWebShop).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        final ServiceType type;
        if (id == R.id.identifyOptionTnw) {
            type = ServiceType.TNW;
        } else if (id == R.id.identifyOptionSbb) {
            type = ServiceType.SBB;
        } else if (id == R.id.identifyOptionSwissPass) {
            type = ServiceType.SWISS_PASS;
        } else if (id == R.id.identifyOptionWebShop) {
            type = ServiceType.WEB_SHOP;
        } else {
            type = ServiceType.ESR;
        }
        final Intent intent = App.getComponent().getIdentificationProcess().createIntent(this);
        // Replaces the ESR default that IdentifyCodeStep puts into the intent.
        intent.putExtra(InputActivityBase.EXTRA_MODEL, type);
        startActivity(intent);
    }
}
