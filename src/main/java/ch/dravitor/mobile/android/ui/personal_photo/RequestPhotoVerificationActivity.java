/*
 * Shows the stored ID document and selfie photos for review, and lets the user request photo
 * verification or go back to edit a photo. The base overview screen takes its texts, its confirm
 * listener and its pager adapter from the overrides here. Confirming hands the current model to an
 * upload task on the injected executor. Tapping a page starts the personal photo flow with the
 * model and with flags that say which part is being edited.
 */
package ch.dravitor.mobile.android.ui.personal_photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.account.service.AccountService;
import app.customer.serializer.CustomerStorage;
import app.photo.verification.BasePhotoOverviewActivity;
import app.photo.verification.PhotoPagerAdapter;
import app.photo.verification.PhotoUploadTask;
import app.photo.verification.PhotoVerificationRequestCallback;
import app.photo.PersonalPhotoFlow;
import app.identity.IdInputModel;
import app.ui.util.DialogUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.inject.annotation.Inject;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

import java.util.ArrayList;

public class RequestPhotoVerificationActivity extends BasePhotoOverviewActivity {
    @Inject
    public CustomerStorage personalDataStorage;
    @Inject
    public AccountService customerSyncService;
    @Inject
    public ListeningExecutorBase dispatch;

    public boolean verificationPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);
    }

    /**
     * Runs the upload in the background. A PhotoUploadTask built from the activity's model is
     * submitted to the dispatch executor, and the resulting future is wrapped in a ChainedFuture
     * with that executor and handler factory. PhotoVerificationRequestCallback then receives the
     * outcome together with the progress dialog, and the activity is passed in both of its first
     * two parameters.
     */
    public static void submitPhotoVerification(final RequestPhotoVerificationActivity activity) {
        IdInputModel idModel = activity.model;
        AlertDialog progressDialog = DialogUtils.progressDialog(activity, activity.getString(R.string.transmitting));
        ListeningExecutorBase dispatch = activity.dispatch;
        PhotoUploadTask uploadTask = new PhotoUploadTask(activity, idModel);
        ListeningExecutorService executorService = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        ListenableFuture future = executorService.submit(uploadTask);
        new ChainedFuture<>(future, executorService, handlerFactory)
                .addListener(new PhotoVerificationRequestCallback(activity, activity, progressDialog));
    }

    @Override
    public View.OnClickListener getConfirmClickListener() {
        // Each confirm tap calls submitPhotoVerification, which builds a new upload task and a new
        // progress dialog.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhotoVerification(RequestPhotoVerificationActivity.this);
            }
        };
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        // Returns null, so no checkbox listener is supplied for this screen.
        return null;
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.request_personal_photo_verification);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.check_again_title_photo_upload);
    }

    @Override
    public String getMessageText() {
        return getString(R.string.check_again_info_photo_upload);
    }

    @Override
    public String getInfoTitle() {
        // Returns null, so no info title is supplied.
        return null;
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        // Pages are collected in a fixed order: ID front, ID back, then the selfie, each only if
        // present. For example, a model with only a front path and a selfie yields two pages.
        ArrayList photos = new ArrayList<>();
        if (model.hasFrontPath()) {
            photos.add(model.frontPath);
        }
        if (model.hasBackPath()) {
            photos.add(model.backPath);
        }
        if (model.photoPath != null) {
            photos.add(model.photoPath);
        }

        PhotoPagerAdapter adapter = new PhotoPagerAdapter<>(
                RequestPhotoVerificationActivity.this,
                photos,
                1,
                true);
        // The click listener is attached after construction but before the adapter is returned, so
        // every page shares this one listener.
        adapter.pageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // view id 0 is the selfie, everything else belongs to the id document
                int currentId = view.getId();
                // This Intent is never started; it only carries the model and the edit flags into
                // the PersonalPhotoFlow setup below.
                Intent intent = new Intent();
                intent.putExtra("stmMdl", model);
                intent.putExtra("exEditPerson", currentId == 0);
                intent.putExtra("exEditId", !(currentId == 0));
                PersonalPhotoFlow personalPhotoFlow = new PersonalPhotoFlow(dispatch, personalDataStorage);
                Activity hostActivity = RequestPhotoVerificationActivity.this;
                Intent nextIntent;
                // The model was just put in, so this read gives it back, or null if model was
                // null; in the null case the flow starts with an empty IdInputModel.
                IdInputModel idInputModel = (IdInputModel) intent.getSerializableExtra("stmMdl");
                if (idInputModel == null) {
                    personalPhotoFlow.idModel = new IdInputModel();
                    nextIntent = personalPhotoFlow.createIntent(hostActivity);
                } else {
                    personalPhotoFlow.idModel = idInputModel;
                    // Worked example: tapping the selfie (id 0) sets exEditPerson true and
                    // exEditId false, so personalPhotoDone becomes false and idChooserDone becomes
                    // true. Tapping an ID page gives the reverse.
                    personalPhotoFlow.personalPhotoDone = intent.getBooleanExtra("exEditId", false);
                    personalPhotoFlow.idChooserDone = intent.getBooleanExtra("exEditPerson", false);
                    nextIntent = personalPhotoFlow.createIntent(hostActivity);
                }
                // The flow's intent is started on top of this activity, which stays on the back
                // stack.
                hostActivity.startActivity(nextIntent);
            }
        };

        return adapter;
    }
}
