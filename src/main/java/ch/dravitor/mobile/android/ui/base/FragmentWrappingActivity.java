/*
 * Hosts one of three fragments chosen by an int intent extra: feedback, about or order history.
 * start builds that intent from an id. onCreate maps the id to a SupportFragment, AboutFragment or
 * PurchaseListFragment and places it in fragmentContainer. getToolbarTitle maps the same id to a
 * title. An unknown or missing id leaves the container empty and logs an error.
 */
package ch.dravitor.mobile.android.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ch.dravitor.mobile.android.R;

import app.ui.base.BaseFragment;
import app.ui.base.ToolbarActivity;
import app.abo.history.PurchaseListFragment;
import app.settings.AboutFragment;
import app.ui.support.SupportFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentWrappingActivity extends ToolbarActivity {

    /**
     * Key for the int id; callers pass one of the ID_ constants below.
     */
    public static final String EXTRA_FRAGMENT_NAME = "fghmaName";

    public static final int ID_FEEDBACK      = 1;
    public static final int ID_ABOUT         = 2;
    public static final int ID_ORDER_HISTORY = 3;

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, FragmentWrappingActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_NAME, id);
        context.startActivity(intent);
    }

    @Override
    public String getToolbarTitle() {
        Intent intent = getIntent();
        // The default 0 matches no case, so a missing extra gives a null title.
        int id = intent.getIntExtra(EXTRA_FRAGMENT_NAME, 0);

        // Only order history has a title; feedback and about break out of the switch and return
        // null, as an unknown id does.
        switch (id) {
            case ID_FEEDBACK:
                break;
            case ID_ABOUT:
                break;
            case ID_ORDER_HISTORY:
                return getString(R.string.order_history);
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wrapper);

        Intent intent = getIntent();
        // The default -1 matches no ID_ constant, so a missing extra ends in the log branch.
        int id = intent.getIntExtra(EXTRA_FRAGMENT_NAME, -1);

        BaseFragment fragment = null;

        switch (id) {
            case ID_FEEDBACK:
                fragment = new SupportFragment();
                break;
            case ID_ABOUT:
                fragment = new AboutFragment();
                break;
            case ID_ORDER_HISTORY:
                fragment = new PurchaseListFragment();
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // replace removes any fragment already in fragmentContainer; no tag is set.
            transaction.replace(R.id.fragmentContainer, fragment, null);
            transaction.commit();
        } else {
            Log.e("FragmentWrapper", "Failed to instantiate fragment.");
        }
    }

}
