/*
 * Reads the app's version name from the package manager on the first call and keeps it for later
 * calls.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppInfoService {
    public final Context context;
    public String versionName;
    public String tag;

    public AppInfoService(Context context, String tag) {
        versionName = null;
        this.context = context;
        this.tag = tag;
    }

    public String getVersionName() {
        // A failed lookup leaves the field null, so each later call logs and retries the lookup.
        if (versionName == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Flags 0 requests no extra package details.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppInfoService", "Can not retrieve app version");
                versionName = null;
            }
        }
        return versionName;
    }
}
