/*
 * Array adapter that shows each string in its own row, inflating resLayout and putting the text
 * into the TextView with id rowTxtId.
 */
package app.ui.input.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TextItemAdapter<T> extends ArrayAdapter<String> {

    public final String TAG = TextItemAdapter.class.getSimpleName();

    public Context context;
    public int resLayout;
    public int rowTxtId;
    public String[] itemText;
    /**
     * Applies to every row built after it changes, so all rows are enabled or disabled together,
     * never one by one.
     */
    public boolean enabled;
    public LayoutInflater inflater;

    public TextItemAdapter(Context cx, int layoutResourceId, int textViewResourceId, String[] objects) {
        super(cx, layoutResourceId, textViewResourceId, objects);

        context = cx;
        resLayout = layoutResourceId;
        rowTxtId = textViewResourceId;
        itemText = objects;
        enabled = true;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(context);
        // A new row is inflated on each call, so convertView is not reused, and position must be a
        // valid index into itemText.
        convertView = inflater.inflate(resLayout, parent, false);
        TextView vh = (TextView) convertView.findViewById(rowTxtId);
        vh.setText(itemText[position]);
        vh.setEnabled(enabled);
        return convertView;
    }


}
