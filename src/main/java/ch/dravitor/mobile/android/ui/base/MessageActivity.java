/*
 * Toolbar activity that only shows the activity_validation_started layout and adds no behaviour of
 * its own.
 */
package ch.dravitor.mobile.android.ui.base;

import android.os.Bundle;

import ch.dravitor.mobile.android.R;

import app.ui.base.ToolbarActivity;

public class MessageActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation_started);
    }

}
