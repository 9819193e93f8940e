package app.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ch.dravitor.mobile.android.App;

import app.storage.StorageRecord;
import app.storage.api.PreferenceStore;
import app.storage.impl.PublicPreferences;

public class AppUpdateDialog {

    public final String packageName;
    public final Context context;
    public final StorageRecord settings;

    public AppUpdateDialog(Context context) {
        this.context = context;
        settings = App.getComponent().getAppRatingStorage();
        packageName = context.getPackageName();
    }

    /**
     * Records the current version under "ar.lastDismissed.appVersion". The store's editor must be
     * a PublicPreferences.EditorWrapper, otherwise the cast throws ClassCastException. apply writes
     * asynchronously.
     */
    public final void saveDismissedVersion(DialogInterface dialog) {
        PreferenceStore.PreferenceEditor edit = settings.store.edit();
        String appVersion = settings.key;
        PublicPreferences.EditorWrapper editor = (PublicPreferences.EditorWrapper) edit;
        editor.editor.putString("ar.lastDismissed.appVersion", appVersion);
        editor.editor.apply();
        dialog.dismiss();
    }

    /**
     * The store page opens first. If startActivity throws, the version is not saved and the dialog
     * stays open. Both "later" and "rate now" record the version.
     */
    public void onUpdateClick(DialogInterface dialog, int button) {
        Uri uri = Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", packageName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
        saveDismissedVersion(dialog);
    }

    public void onLaterClick(DialogInterface dialog, int button) {
        saveDismissedVersion(dialog);
    }
}
