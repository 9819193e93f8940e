package app.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * The app's dialogs: messages, confirmations, custom content, lists and progress. Each method
 * shows the dialog and returns it. A button given without a text reads "OK" (positive) or
 * "Cancel" (negative); a button given without a listener just closes the dialog.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * The general form. cancelable: back (and a tap outside) may close the dialog;
     * cancelOnTouchOutside: a tap outside closes it too (only when cancelable). A negative button is
     * shown when it has a text or a listener. view, when not null, is the dialog's content below the
     * message.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String positiveText,
                                         DialogInterface.OnClickListener positiveListener, boolean cancelable,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         boolean cancelOnTouchOutside, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            builder.setView(view);
        }
        builder.setPositiveButton(positiveText != null ? positiveText : context.getString(android.R.string.ok),
                positiveListener != null ? positiveListener : DISMISS);
        if (negativeText != null || negativeListener != null) {
            builder.setNegativeButton(negativeText != null ? negativeText : context.getString(android.R.string.cancel),
                    negativeListener != null ? negativeListener : DISMISS);
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, String positiveText,
                                              DialogInterface.OnClickListener positiveListener, boolean cancelable,
                                              String negativeText, DialogInterface.OnClickListener negativeListener,
                                              boolean cancelOnTouchOutside, View view) {
        return showDialog(context, title, message, positiveText, positiveListener, cancelable, negativeText,
                negativeListener, cancelOnTouchOutside, view);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String positiveText,
                                          DialogInterface.OnClickListener positiveListener, boolean cancelable,
                                          String negativeText, DialogInterface.OnClickListener negativeListener,
                                          boolean cancelOnTouchOutside, View view) {
        return showDialog(context, title, message, positiveText, positiveListener, cancelable, negativeText,
                negativeListener, cancelOnTouchOutside, view);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positiveText,
                                                DialogInterface.OnClickListener positiveListener, boolean cancelable,
                                                String negativeText, DialogInterface.OnClickListener negativeListener,
                                                boolean cancelOnTouchOutside, View view) {
        return showDialog(context, title, message, positiveText, positiveListener, cancelable, negativeText,
                negativeListener, cancelOnTouchOutside, view);
    }

    /** A message with an OK button. */
    public static AlertDialog showDialog(Context context, String title, String message) {
        return showDialog(context, title, message, null, null, true, null, null, true, null);
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        return showDialog(context, title, message);
    }

    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        return showDialog(context, title, message);
    }

    /** A message with an OK button that runs the listener. */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener listener, boolean cancelable) {
        return showDialog(context, title, message, null, listener, cancelable, null, null, cancelable, null);
    }

    /** A confirmation: the positive button (with its text) runs the listener, Cancel closes. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener positiveListener, String positiveText,
                                                boolean cancelable) {
        return showDialog(context, title, message, positiveText, positiveListener, cancelable,
                context.getString(android.R.string.cancel), null, cancelable, null);
    }

    /** A confirmation with both listeners; the negative button reads "Cancel". */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positiveText,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return showDialog(context, title, message, positiveText, positiveListener, cancelable,
                context.getString(android.R.string.cancel), negativeListener, cancelable, null);
    }

    /** A dialog whose content is the given view, with an OK button that runs the listener. */
    public static AlertDialog showCustomDialog(Context context, String title, String message, View view,
                                               DialogInterface.OnClickListener listener, boolean cancelable) {
        return showDialog(context, title, message, null, listener, cancelable, null, null, cancelable, view);
    }

    public static AlertDialog showCustomViewDialog(Context context, String title, String message, View view,
                                                   DialogInterface.OnClickListener listener, boolean cancelable) {
        return showCustomDialog(context, title, message, view, listener, cancelable);
    }

    /**
     * A list of items; the listener gets the tapped item's index. checkedItem >= 0 shows the items
     * as single-choice with that one checked.
     */
    public static AlertDialog showList(Context context, String title, List<String> items, int checkedItem,
                                       DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence[] array = items.toArray(new CharSequence[0]);
        if (checkedItem >= 0) {
            builder.setSingleChoiceItems(array, checkedItem, listener);
        } else {
            builder.setItems(array, listener);
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** A spinner with the message; it cannot be closed by the user, the caller dismisses it. */
    public static AlertDialog showProgressDialog(Context context, String message) {
        int padding = DensityUtils.dpToPx(24f, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showProgress(Context context, String message) {
        return showProgressDialog(context, message);
    }

    public static AlertDialog createProgressDialog(Context context, String message) {
        return showProgressDialog(context, message);
    }

    public static AlertDialog progressDialog(Context context, String message) {
        return showProgressDialog(context, message);
    }

    private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
