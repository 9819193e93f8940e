/*
 * Finishes a device reset once unpairing completes: on success it wipes the stored device data,
 * marks onboarding as seen and, if the fragment is still attached, restarts MainActivity with the
 * strLogin flag; on failure it dismisses the progress dialog and shows a generic error.
 */
package f.b.a.a.k.options;

import android.content.Intent;
import android.content.SharedPreferences;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;

import app.device2.DeviceService;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.FutureCallback;

public class ResetAppCallback implements FutureCallback {

    public final OptionsFragment fragment;

    public final AlertDialog progressDialog;

    public ResetAppCallback(OptionsFragment fragment, AlertDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(Object result) {
        // Clear storage
        DeviceService.clearAllData();

        // Storage is cleared and the onboarding flag written before the isAdded check, so the
        // reset takes effect even when the fragment has been removed; commit writes synchronously.
        SharedPreferences pref = App.getComponent().getSharedPreferencesStorage().getPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("hasSeenOnBoarding", true);
        edit.commit();

        if (!fragment.isAdded()) {
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        // CLEAR_TOP finishes activities stacked above an existing MainActivity instance in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("strLogin", true);
        progressDialog.dismiss();

        fragment.startActivity(intent);
    }

    @Override
    public void onFailure(Throwable error) {
        if (!fragment.isAdded()) {
            return;
        }
        progressDialog.dismiss();

        fragment.showErrorDialog(fragment.getString(R.string.error_global_title),
                fragment.getString(R.string.error_global_message), error);
    }
}
