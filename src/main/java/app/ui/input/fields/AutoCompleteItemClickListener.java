/*
 * Relays a suggestion click from the zip auto-complete view to that view's own listeners: first
 * the plain item-click listener with the raw click arguments, then the zip selection listener with
 * the chosen entry as text.
 */
package app.ui.input.fields;

import android.view.View;
import android.widget.AdapterView;

import ch.dravitor.mobile.android.ui.input.view.ZipAutoCompleteView;

public class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {
    public final ZipAutoCompleteView autoCompleteView;

    public AutoCompleteItemClickListener(ZipAutoCompleteView autoCompleteView) {
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (autoCompleteView.itemClickListener != null)
            autoCompleteView.itemClickListener.onItemClick(parent, view, position, id);

        if (autoCompleteView.selectionListener != null) {
            // The adapter's item at the clicked position must be a String, or this cast fails.
            autoCompleteView.selectionListener.onZipSelected((String) autoCompleteView.getAdapter().getItem(position));
        }
    }
}
