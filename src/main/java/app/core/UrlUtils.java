/*
 * Builds URLs from strings, alone or resolved against a base URL; a MalformedURLException is
 * logged and rethrown inside a RuntimeException, so callers need no checked handling.
 */
package app.core;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

    private static final String TAG = "UrlUtils";

    public static URL toUrl(String urlAsString) {
        URL urlObject;

        try {
            urlObject = new URL(urlAsString);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error constructing url '"+urlAsString+"'", e);
            throw new RuntimeException(e);
        }
        return urlObject;
    }

    public static URL toUrlWithPath(URL urlObject, String path) {
        URL urlObjectWithPath;
        try {
            // Resolution follows the URL(URL, String) rules: against base path /a/b, "c" gives
            // /a/c and "/c" gives /c.
            urlObjectWithPath = new URL(urlObject, path);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error constructing url with '"+urlObject+"', path '" + path + "'", e);
            throw new RuntimeException(e);
        }
        return urlObjectWithPath;
    }
}
