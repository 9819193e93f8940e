package app.ui.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the user sees them ("dd.MM.yyyy", the form {@link DateFormats#parse} reads) and a date
 * picker that reports the picked day in that form.
 */
public final class DateFormatter {

    /** Receives the picked day and its display text. */
    public interface OnDateSelected {
        void onDateSelected(Calendar date, String text);
    }

    private DateFormatter() {
    }

    public static String format(Date date) {
        return DateFormats.validityDateFormat.get().format(date);
    }

    public static String format(Calendar calendar) {
        return format(calendar.getTime());
    }

    /**
     * Shows a date picker opened on selected (today when null), limited to minDate..maxDate (either
     * may be null). With allowedDates, only those days are taken: a pick of any other day is
     * ignored.
     */
    public static void showPicker(FragmentManager fragmentManager, Date selected, OnDateSelected listener,
                                  Date minDate, Date maxDate, Calendar[] allowedDates) {
        PickerFragment picker = new PickerFragment();
        picker.selected = selected;
        picker.listener = listener;
        picker.minDate = minDate;
        picker.maxDate = maxDate;
        picker.allowedDates = allowedDates;
        picker.show(fragmentManager, "datePicker");
    }

    static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static class PickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        Date selected;
        Date minDate;
        Date maxDate;
        Calendar[] allowedDates;
        OnDateSelected listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without its listener: nothing could take the result.
            if (listener == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar initial = Calendar.getInstance();
            if (selected != null) {
                initial.setTime(selected);
            }
            DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                    initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
            if (minDate != null) {
                dialog.getDatePicker().setMinDate(minDate.getTime());
            }
            if (maxDate != null) {
                dialog.getDatePicker().setMaxDate(maxDate.getTime());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            if (allowedDates != null) {
                Calendar match = null;
                for (Calendar allowed : allowedDates) {
                    if (allowed != null && sameDay(allowed, picked)) {
                        match = allowed;
                        break;
                    }
                }
                if (match == null) {
                    return;
                }
                picked = match;
            }
            if (listener != null) {
                listener.onDateSelected(picked, format(picked));
            }
        }
    }
}
