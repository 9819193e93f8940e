/*
 * Runs when the user confirms the reconnect dialog opened by SupportFragment. It shows a progress
 * dialog and asks the device pairing service to unpair. On failure the progress dialog closes and
 * the fragment shows a generic error. On success all device data is cleared, the onboarding flag
 * is stored as seen, and MainActivity is restarted with the strLogin extra.
 */
package app.ui.support;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;

import app.device2.DeviceService;
import app.ui.util.DialogUtils;

import com.google.common.util.concurrent.FutureCallback;

public class SupportConfirmListener implements DialogInterface.OnClickListener {

    public final SupportFragment supportFragment;

    public SupportConfirmListener(SupportFragment supportFragment){
        this.supportFragment=supportFragment;
    }

       @Override
       public void onClick(final DialogInterface dialog, int which) {

           // The progress dialog is shown explicitly here, and each callback below dismisses it.
           final AlertDialog progressDialog = DialogUtils.showProgressDialog(supportFragment.getActivity(), supportFragment.getString(R.string.transmitting));
           progressDialog.show();

           App.getComponent().getDevicePairService().unpairDevice(new FutureCallback<Void>() {

               @Override
               public void onFailure(Throwable e) {
                   progressDialog.dismiss();

                   supportFragment.showErrorDialog(
                           supportFragment.getString( R.string.error_global_title ),
                           supportFragment.getString( R.string.error_global_message ),
                           e
                   );
               }

               @Override
               public void onSuccess(Void result) {
                   // The onboarding flag is written after clearAllData, and commit() stores it
                   // synchronously before MainActivity is started.
                   DeviceService.clearAllData();
                   SharedPreferences.Editor editor = App.getComponent().getSharedPreferencesStorage().getPreferences().edit();
                   editor.putBoolean("hasSeenOnBoarding", true);
                   editor.commit();

                   Intent intent = new Intent(supportFragment.getActivity(), MainActivity.class);
                   // CLEAR_TOP returns to an existing MainActivity and closes the activities above
                   // it.
                   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   intent.putExtra("strLogin",true);

                   progressDialog.dismiss();
                   supportFragment.startActivity(intent);
               }
           });
       }
   };
