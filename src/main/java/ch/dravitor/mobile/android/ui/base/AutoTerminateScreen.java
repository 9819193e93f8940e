/*
 * Full-screen screen without an action bar that shows an optional message for a delay, then opens
 * an optional next activity and finishes. The caller passes the next activity's Class, a string
 * resource id and the delay in milliseconds as intent extras. onCreate reads them and posts one
 * delayed Runnable. onDestroy removes that Runnable so it cannot fire after the activity is gone.
 * Back presses do nothing.
 */
package ch.dravitor.mobile.android.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;

import app.ui.base.BaseActivity;

import java.io.Serializable;

public class AutoTerminateScreen extends BaseActivity {

    /**
     * Extra holding a Class object, read with getSerializableExtra.
     */
    public static final String EXTRA_NEXT_INT = "nxtInt";
    /**
     * Holds a string resource id, not text; -1 or a missing extra means no message is shown.
     */
    public static final String EXTRA_TEXT = "text";
    /**
     * Delay in milliseconds; a missing extra gives 5000.
     */
    public static final String XTRDEL    = "xtdel";

    private Handler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_success);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final Class target;

        int id = -1;
        // These defaults apply when there is no intent: no message and 5000 ms.
        int delay = 5 * 1000;

        Intent intent = getIntent();
        if (intent != null) {
            Serializable essageObject = intent.getSerializableExtra(EXTRA_NEXT_INT);
            // A serializable that is not a Class would throw ClassCastException here.
            target = essageObject != null ? (Class) essageObject : null;
            id = intent.getIntExtra(EXTRA_TEXT, -1);
            delay = intent.getIntExtra(XTRDEL, 5 * 1000);
        } else {
            target = null;
        }

        if (id != -1) {
            TextView massageText = findViewById(R.id.successMessage);
            // setText(int) resolves the resource id to its string.
            massageText.setText(id);
            massageText.setVisibility(View.VISIBLE);
        }

        myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    Intent intent = new Intent(AutoTerminateScreen.this, target);
                    intent.putExtra("strMytcks", true);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if the target already runs in the task, the
                    // activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Runs whether or not a target was given, so the screen closes after the delay in
                // both cases.
                finish();
            }
        }, delay);
    }


    @Override
    protected void onDestroy() {
        if (myHandler != null) {
            // A null token removes every pending callback and message of this handler, including
            // the delayed Runnable.
            myHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override

    public void onBackPressed() {
        // disable back button
    }

}
