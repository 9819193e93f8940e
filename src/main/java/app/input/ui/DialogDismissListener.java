/*
 * Moves the owning IdentifyCallback's activity on to its next flow step whenever the attached
 * dialog is dismissed, however that happens.
 */
package app.input.ui;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final IdentifyCallback owner;

    public DialogDismissListener(IdentifyCallback owner){
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.activity.proceedToNextStep();
    }
}
