/*
 * Dialog fragment that listens for date picker selections. onDateSet is empty, so subclasses
 * override it.
 */
package app.ui.base;

import androidx.fragment.app.DialogFragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class CallbackFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
    }
}
