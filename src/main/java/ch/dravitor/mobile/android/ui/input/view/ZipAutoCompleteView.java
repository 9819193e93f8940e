/*
 * An auto-complete field whose filtering can be switched off and whose item clicks go to an
 * AutoCompleteItemClickListener installed in setup. The overridden setOnItemClickListener only
 * stores the caller's listener in itemClickListener, and the zip selection listener is kept
 * alongside it.
 */
package ch.dravitor.mobile.android.ui.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.ui.input.fields.AutoCompleteItemClickListener;

public class ZipAutoCompleteView extends AppCompatAutoCompleteTextView {

    public boolean autoCompleteEnabled;
    public OnZipSelectedListener selectionListener;
    public AdapterView.OnItemClickListener itemClickListener;

    public ZipAutoCompleteView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public final void setup() {
        autoCompleteEnabled = true;
        setSingleLine(true);
        super.setOnItemClickListener(new AutoCompleteItemClickListener(this));

    }

    /**
     * While autoCompleteEnabled is false, typing triggers no filtering and therefore no new
     * suggestions. setup enables it by default.
     */
    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        if (autoCompleteEnabled) {
            super.performFiltering(text, keyCode);
        }
    }

    public void setAutoCompleteEnabled(final boolean enabled) {
        this.autoCompleteEnabled = enabled;
    }

    /**
     * Overridden without calling super, so callers cannot replace the internal click listener that
     * setup installs.
     */
    @Override
    public void setOnItemClickListener(
            final AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnZipAutoCompleteSelected(
            final OnZipSelectedListener zipCityPickListener) {
        this.selectionListener = zipCityPickListener;
    }

    public static interface OnZipSelectedListener {
        public void onZipSelected(String zipAndCityString);
    }
}
