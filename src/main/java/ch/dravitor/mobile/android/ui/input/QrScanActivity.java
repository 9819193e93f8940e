/*
 * Shows a camera preview with a brand-tinted frame overlay for scanning QR codes. On each resume
 * the activity checks CAMERA permission and starts the camera or requests it; being its own
 * PermissionCallback, a grant starts the camera while denial or rationale move the flow on without
 * scanning. Frames go to a QrPreviewCallback, createLuminanceSource wraps raw frame bytes for
 * ZXing, and onResult calls the onScanComplete hook. onPause releases the camera so the next
 * resume reopens it, and results carrying the "fnshExt" flag make this screen finish.
 */
package ch.dravitor.mobile.android.ui.input;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;

import app.account.service.AccountService;
import app.customer.serializer.CustomerStorage;
import app.device2.DeviceService;
import app.device2.PermissionHelper;
import app.season.IdentifyService;
import app.season.SynchronizeTask;
import app.billing.store.PurchaseStore;
import app.input.ui.InputActivityBase;
import app.input.ui.QrPreviewCallback;
import app.camera.CameraPreview;
import app.camera.ServiceType;
import app.identify.flow.IdentifyCodeStep;
import app.ui.util.ColorUtils;
import app.ui.util.DensityUtils;
import app.validation.ValidationLauncher;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.UUID;

public class QrScanActivity extends InputActivityBase implements PermissionHelper.PermissionCallback {
    @Inject(R.id.cameraContainer)
    public ViewGroup cameraContainer;

    @Inject(R.id.cameraLayoutContainer)
    public FrameLayout flCameraLayout;

    @Inject
    public PermissionHelper permissionService;

    @Inject
    public PurchaseStore purchaseStorage;

    @Inject
    public IdentifyService identifyService;

    @Inject
    public CustomerStorage personalDataStorage;

    @Inject
    public DeviceService devicePairService;

    public int scanAttempts = 0;
    public int frameCount = 0;
    public boolean previewRunning = false;
    public boolean cameraStarted = false;
    public String lastScannedValue;

    /**
     * Created by startCamera around the open camera and frame callback; onPause releases the
     * camera through it.
     */
    public CameraPreview cameraPreview;
    /**
     * Doubles as the started marker: startCamera returns early while it is set, and onPause clears
     * it so the next resume reopens the camera.
     */
    public Camera camera;
    /**
     * Holds the overlay added by the last startCamera so a restart can remove it before adding a
     * new one.
     */
    private ImageView indicatorView;

    @Inject
    public ListeningExecutorBase dispatch;

    @Inject
    public ValidationLauncher loginAboManager;

    @Inject
    public AccountService customerSyncService;

    @Inject
    public SynchronizeTask synchronizeService;

    @Inject
    public IdentifyCodeStep identificationProcess;

    /**
     * Hook called from onResult after each delivered scan result; here it has no effect.
     */
    public void onScanComplete() {
        // default does nothing
    }

    /**
     * Plain holder for two UUIDs with public mutable fields.
     */
    public static class IdPair {
        public UUID first;
        public UUID second;

        public IdPair(UUID first, UUID second) {
            this.first = first;
            this.second = second;
        }


    }

    /**
     * Starts the success screen from host, naming MainActivity as the next screen and
     * identify_success as its text; neither activity is finished here.
     */
    public static void showIdentifySuccess(QrScanActivity activity, Activity host) {
        Intent intent = new Intent(host, AutoTerminateScreen.class);
        intent.putExtra("nxtInt", MainActivity.class);
        intent.putExtra("text", R.string.identify_success);
        host.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public Intent decorateIntent(Intent intent) {
        // Every intent decorated here carries the finish flag that onActivityResult reacts to.
        intent.putExtra("fnshExt", true);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // A RuntimeException here, including the NullPointerException raised when no preview
            // was ever created, is logged and not rethrown, so pausing never fails.
            this.previewRunning = false;
            this.cameraPreview.releaseCamera();
            this.camera = null;

        } catch (RuntimeException e) {
            Log.e("QrScanActivity", "Error stopping camera", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionService.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onGranted(String permission) {
        startCamera();
    }

    @Override
    public void onDenied(String permission) {
        // Without camera access the scan is skipped and the flow moves on directly.
        proceedToNextStep();
    }

    @Override
    public void onRationale(String permission) {
        proceedToNextStep();
    }

    public final void startCamera() {
        // Repeated resumes or grants while the camera is open return here instead of opening it a
        // second time.
        if (this.camera != null) {
            return;
        }
        // Clears any earlier preview so only the new one sits in the container.
        this.cameraContainer.removeAllViews();
        this.camera = Camera.open();
        Camera.Parameters cameraParameters = this.camera.getParameters();

        DisplayMetrics metrics = App.getInstance2().getResources().getDisplayMetrics();
        int cW = metrics.widthPixels;

        // The preview size is picked for the screen width, and the container is sized to exactly
        // that size and centered.
        Camera.Size previewSize = CameraPreview.getOptimalPreviewSizeByWidth(cW, cameraParameters);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewSize.width, previewSize.height);

        params.gravity = Gravity.CENTER;
        this.cameraContainer.setLayoutParams(params);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Camera info for id 0 is passed to CameraPreview together with the camera opened above.
        Camera.getCameraInfo(0, cameraInfo);
        QrPreviewCallback previewCallback = new QrPreviewCallback(this);
        this.cameraPreview = new CameraPreview(this, this.camera, cameraInfo, previewCallback);

        this.cameraContainer.addView(this.cameraPreview);

        ImageView ivFrame = new ImageView(this);
        // Sharing the container's layout params gives the overlay the same size and centering as
        // the preview.
        ivFrame.setLayoutParams(this.cameraContainer.getLayoutParams());
        ivFrame.setImageResource(R.drawable.camera_indicator);

        Drawable drawable = ivFrame.getDrawable();
        int iColor = ColorUtils.resolveColor(this, R.color.brand);
        // MULTIPLY tints the indicator drawable with the brand color.
        drawable.setColorFilter(iColor, PorterDuff.Mode.MULTIPLY);

        int padding = DensityUtils.dpToPx(25F, this);

        ivFrame.setPadding(padding, padding, padding, padding);
        // Removing the previous overlay keeps a single frame on screen after the camera restarts.
        if (this.indicatorView != null) {
            this.flCameraLayout.removeView(this.indicatorView);
        }
        this.indicatorView = ivFrame;
        this.flCameraLayout.addView(ivFrame);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is reset to false in data before super handles it, and this screen then
        // finishes itself after super returns.
        if (data != null && data.getBooleanExtra("fnshExt", false)) {
            boolean finishThis = data.getBooleanExtra("fnshExt", false);
            data.putExtra("fnshExt", false);

            super.onActivityResult(requestCode, resultCode, data);

            if (finishThis) {
                finish();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, since onPause released the camera.
        if (permissionService.hasPermission(this, Manifest.permission.CAMERA)) {
            startCamera();

        } else {
            // This activity is the callback, and the answer reaches it through
            // onRequestPermissionsResult.
            permissionService.requestPermission(this, this, Manifest.permission.CAMERA);
        }
    }

    /**
     * The crop covers the whole frame from the top-left corner with no horizontal flip; a 640x480
     * frame yields a 640x480 source.
     */
    public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    @Override
    public void onResult(Object data) {
        // The cast throws ClassCastException for a non-ServiceType value, before the hook runs.
        ServiceType serviceType = (ServiceType) data;
        onScanComplete();
    }

    /**
     * Steps run in order: account info is fetched and saved, then synchronization runs and its
     * tickets and timestamp are stored; any exception propagates and skips the later saves.
     */
    public Void syncCustomerData() throws Exception {
        AccountService.AccountResponse accountResponse = customerSyncService.getAccountInfo();

        personalDataStorage.saveCustomer(accountResponse.info);

        SynchronizeTask.SynchronizeResult result = synchronizeService.synchronize();

        purchaseStorage.savePurchases(result.seasonTickets);
        purchaseStorage.setLastSync(result.timestamp);

        return null;
    }
}
