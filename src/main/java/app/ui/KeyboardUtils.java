/*
 * Hides the soft keyboard for the window the given view belongs to, using the input method service
 * obtained from the App singleton.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ch.dravitor.mobile.android.App;

public final class KeyboardUtils {
    public static void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
