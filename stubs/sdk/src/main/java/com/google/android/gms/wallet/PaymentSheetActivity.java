// Stand-in for the Google Pay API (play-services-wallet) for this app's tests; not the real SDK.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the place of the Google Pay payment sheet: it shows nothing and returns at once the result
 * that AutoResolveHelper decided, to the activity that started it.
 */
public final class PaymentSheetActivity extends Activity {
    static final String EXTRA_RESULT_CODE = "com.google.android.gms.wallet.RESULT_CODE";
    static final String EXTRA_RESULT_DATA = "com.google.android.gms.wallet.RESULT_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setResult(intent.getIntExtra(EXTRA_RESULT_CODE, RESULT_CANCELED), (Intent) intent.getParcelableExtra(EXTRA_RESULT_DATA));
        finish();
    }
}
