package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.dravitor.mobile.android.App;

/**
 * The web pages named in the app configuration (for example "privacyPolicy",
 * "termsAndConditions"): their address, and opening them in the browser.
 */
public final class ContentPages {

    private ContentPages() {
    }

    /** The address configured under the key. */
    public static String get(String key) {
        return App.getConfig().getString(key);
    }

    public static void open(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(get(key)));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(intent);
    }
}
