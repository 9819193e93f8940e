/*
 * Handles the outcome of the identification request made from the QR scan screen. A success status
 * splits on pairing: a paired device runs activity.syncCustomerData on the dispatcher's executor
 * and hands the outcome to ProceedCallback, while an unpaired device starts the intent built by
 * the ValidationLauncher with the returned token. A non-success status shows the chooser, and a
 * thrown error goes to the activity's error handler. The progress dialog is dismissed on each
 * outcome, by ProceedCallback in the paired case.
 */
package app.input.ui;

import android.app.Activity;
import android.content.Intent;

import app.backend.rest.model.ServiceResponse;
import app.season.IdentifyService;
import app.billing.model.Ticket;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.ChooserUtil;
import app.validation.ValidationLauncher;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

public class IdentifyCallback extends ActivityBoundCallback<IdentifyService.IdentifyTokenResult> {
    /**
     * The QR scan screen, used for its services, dispatcher and error handler; this field hides
     * the superclass field of the same name, which super.activity still reaches.
     */
    public final QrScanActivity activity;
    public final AlertDialog progressDialog;

    public IdentifyCallback(QrScanActivity activity, Activity context, AlertDialog progressDialog) {
        super(context);
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError2(Throwable e) {
        progressDialog.dismiss();
        activity.errorHandler.handleError(activity.getString(R.string.error), e.getMessage(), e);
    }

    @Override
    public void onResult(IdentifyService.IdentifyTokenResult identifyTokenResult) {
        if (ServiceResponse.Status.SUCCESS.equals(identifyTokenResult.getStatus())) {
            if(activity.devicePairService.isPaired()) {
                // The sync's result is delivered through ChainedFuture with the same executor and
                // handler factory, so the dialog stays up until ProceedCallback dismisses it.
                ListeningExecutorBase dispatch = activity.dispatch;
                Callable callable = () -> activity.syncCustomerData();
                ListeningExecutorService executor = dispatch.executor;
                HandlerFactory handlerFactory = dispatch.handlerFactory;
                ListenableFuture future = executor.submit(callable);
                new ChainedFuture<>(future, executor, handlerFactory)
                        .addListener(new ProceedCallback(activity, activity, progressDialog));
            } else {
                progressDialog.dismiss();
                ValidationLauncher validationLauncher = App.getComponent().getLoginAboManager();
                String token = identifyTokenResult.token;
                // The mode and the phone number (the token that identification returned) are set
                // on the launcher before createIntent is called. The mode is also put on the
                // intent directly.
                validationLauncher.mode = ValidationLauncher.ValidationMode.INLINE;
                validationLauncher.phoneNumber = token;
                // super.activity is the Activity passed as context, which need not be the QR
                // screen field; the launched screen reports back to it under request code 1002.
                Intent intent = validationLauncher.createIntent(super.activity);
                intent.putExtra("lngtp", validationLauncher.mode);
                Ticket model = new Ticket();
                model.details.phoneNumber = token;
                intent.putExtra("stmMdl", model);
                super.activity.startActivityForResult(intent, 1002);
            }
        } else {
            progressDialog.dismiss();
            ChooserUtil.show(super.activity, new DialogDismissListener(this));
        }
    }
}
