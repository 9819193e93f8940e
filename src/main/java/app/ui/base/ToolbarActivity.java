/*
 * Wraps every layout a subclass sets in a shared toolbar screen. setContentView loads the toolbar
 * layout, fills the title area, and inflates the requested layout into its main container.
 * Subclasses choose between a text title and the app logo by overriding getToolbarTitle, and the
 * toolbar's home button goes back.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.dravitor.mobile.android.R;

public abstract class ToolbarActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(R.layout.activity_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getToolbarTitle();

        View titleContainer = findViewById(R.id.toolbarTitleContainer);
        TextView titleView = titleContainer.findViewById(R.id.toolbarTitle);
        ImageView logoView = titleContainer.findViewById(R.id.appLogo);

        // A non-empty title replaces the logo, while the default null title shows the logo
        // instead.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }

        // Clears the toolbar's own title so only the custom title container shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        FrameLayout myContainer = (FrameLayout) findViewById(R.id.mainContainer);
        LayoutInflater inflater = getLayoutInflater();
        // Passing the container with attach set to false uses its layout params for the inflated
        // root, while addView does the attaching.
        myContainer.addView(inflater.inflate(id, myContainer, false));

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
