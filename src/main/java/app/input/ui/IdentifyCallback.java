package app.input.ui;

import android.app.Activity;
import android.content.Intent;

import app.backend.rest.model.ServiceResponse;
import app.season.IdentifyService;
import app.data.season.model.IdentifyModel;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.ChooserUtil;
import app.validation.ValidationLauncher;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import d.b.k.h_2;

import g.c.b.d.a.k_2;
import g.c.b.d.a.m_2;

import java.util.concurrent.Callable;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

/**
 * Handles the identify reply. On success, a paired device syncs first and a device that is not
 * paired goes to validation. Any other status shows the chooser. The progress dialog is dismissed
 * on every path: here directly, or by ProceedCallback after the sync.
 */
public class IdentifyCallback extends ActivityBoundCallback<IdentifyService.IdentifyTokenResult> {
    public final QrScanActivity activity;
    public final h_2 progressDialog;

    public IdentifyCallback(QrScanActivity activity, Activity context, h_2 progressDialog) {
        super(context);
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError2(Throwable e) {
        progressDialog.dismiss();
        activity.errorHandler.showError(activity.getString(R.string.error), e.getMessage(), e);
    }

    @Override
    public void onResult(IdentifyService.IdentifyTokenResult identifyTokenResult) {
        // The constant is compared first, so a null status takes the else branch instead of
        // throwing.
        if (ServiceResponse.Status2.SUCCESS.equals(identifyTokenResult.getStatus())) {
            if(activity.devicePairService.isPaired()) {
                ListeningExecutorBase dispatch = activity.dispatch;
                // The sync runs on the dispatch executor. The dialog stays open here because
                // ProceedCallback dismisses it on both result and error.
                Callable callable = () -> activity.performSync();
                m_2 executor = dispatch.executor;
                HandlerFactory handlerFactory = dispatch.handlerFactory;
                k_2 future = executor.submit(callable);
                new ChainedFuture<>(future, executor, handlerFactory)
                        .addListener(new ProceedCallback(activity, activity, progressDialog));
            } else {
                progressDialog.dismiss();
                ValidationLauncher validationLauncher = App.getComponent().getValidationLauncher();
                String token = identifyTokenResult.token;
                // The launch type and token are set on the launcher before createIntent is called.
                // The launch type is also put on the intent directly.
                validationLauncher.launchType = ValidationLauncher.LaunchType.INLINE;
                validationLauncher.token = token;
                Intent intent = validationLauncher.createIntent(context);
                intent.putExtra("lngtp", validationLauncher.launchType);
                IdentifyModel model = new IdentifyModel();
                model.details.token = token;
                intent.putExtra("stmMdl", model);
                // The result comes back to the bound activity under request code 1002.
                context.startActivityForResult(intent, 1002);
            }
        } else {
            progressDialog.dismiss();
            ChooserUtil.show(context, new DialogDismissListener(this));
        }
    }
}
