/*
 * Shows a live camera preview inside one of two flipper containers, lets the user switch between
 * front and rear cameras with a flip animation, and saves a single preview frame as a JPEG. The
 * configuration extra decides which camera opens first, whether switching is allowed, the overlay
 * layout and its texts. The shutter only sets captureRequested, and the next onPreviewFrame clears
 * it and hands the frame to a background executor. That task encodes, mirrors and rotates the
 * frame and writes it to the path from the intent. The listener then stores the path as the model
 * and proceeds, or shows an error. The camera is opened in onResume and released in onPause and
 * before each flip; after a flip it reopens when the animation ends.
 */
package ch.dravitor.mobile.android.ui.input.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;

import app.torrabex.OrientationHelper;
import app.input.ui.InputActivityBase;
import app.camera.AutoFocusListener;
import app.camera.CameraPreview;
import app.photo.PhotoConfig;
import app.ui.util.ColorUtils;
import app.ui.util.DialogUtils;
import app.shared.mobile.core.ui.widget.card.animation.FlipAnimation;
import app.shared.mobile.core.ui.widget.card.animation.FlipDirection;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class TakePhotoActivity extends InputActivityBase implements Camera.PreviewCallback {

    /*
     * Views
     */
    @Inject(R.id.cameraContainer)
    public ViewFlipper viewFlipper;

    /**
     * Tapping it releases the current camera and opens the other one after the flip animation;
     * onResume hides and disables it when frontFirst is false.
     */
    @Inject(R.id.cameraFlipPreview)
    public ImageView flipCamera;

    /**
     * openCamera adds the preview to this container when the front camera was asked for, and to
     * the rear container otherwise.
     */
    @Inject(R.id.cameraContainerFront)
    public FrameLayout containerFront;

    @Inject(R.id.cameraContainerBack)
    public FrameLayout containerRear;

    @Inject(R.id.cameraCancelButton)
    public Button cancelButton;

    @Inject(R.id.cameraTakePhoto)
    public ImageView takePhoto;

    @Inject(R.id.cameraTitle)
    public TextView cameraTitle;

    /**
     * A view which is drawn on top of the camera
     */
    @Inject(R.id.overlayHint)
    public TitleAndMessageView cameraHints;

    /**
     * The orientation of the taken photo
     */
    public OrientationHelper.Orientation orientation;

    /**
     * A wrapper for the camera API
     */
    public CameraPreview preview;

    /*
     * Camera properties
     */
    public int cameraId;
    /**
     * Set from config.guideEnabled; it picks the initial camera and decides whether camera
     * switching is offered.
     */
    public boolean frontFirst;
    public PhotoConfig config;
    /**
     * Read from the "rqsCd" extra with a default, and written back into outgoing intents by
     * decorateIntent.
     */
    public int requestCode2;
    /**
     * Filled in openCamera for the camera that actually opened, and read in onPreviewFrame to work
     * out the rotation of the saved image.
     */
    public Camera.CameraInfo cameraInfo;

    /**
     * Will be set to true if a photo should be taken.
     * It will be false when the event was processed by the preview callback.
     */
    public boolean captureRequested = false;

    @Inject(R.id.progressContainer)
    public FrameLayout progressView;

    @Inject(R.id.photoGuidelines)
    public ImageView photoGuideLines;

    @Inject(R.id.topBar)
    public FrameLayout topBar;

    @Inject(R.id.bottomBar)
    public FrameLayout bottomBar;

    /**
     * Supplies the executor that encodes frames and the handler factory through which the capture
     * result is delivered.
     */
    @Inject
    public ListeningExecutorBase dispatch;

    @Inject(R.id.overlayHolder)
    public View overlayHolder;

    /**
     * Adds the configuration and request code to intents this activity sends on.
     */
    @Override
    public Intent decorateIntent(Intent intent) {
        intent.putExtra("config_extra", config);
        intent.putExtra("rqsCd", requestCode2);
        return intent;
    }

    /**
     * Only creates the result intent if needed and puts the boolean under the given key; the
     * activity leaves this screen through finishCapture.
     */
    public static void finishWithExtra(final TakePhotoActivity activity, String fnshExt, boolean b) {
        activity.ensureResultIntent();
        activity.resultIntent.putExtra(fnshExt, b);
    }

    public static void finishCapture(final TakePhotoActivity activity) {
        activity.proceedToNextStep();
    }

    /**
     * The output file path comes from the "path" extra and is read inside the background capture
     * task.
     */
    public static String getPathExtra(final TakePhotoActivity activity) {
        return activity.getIntent().getStringExtra("path");
    }

    /**
     * {@inheritDoc}
     *
     * @return the layout resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_take_photo;
    }

    @Override
    public void onResult(Object result) {
        // The model of this screen is the path of the saved photo.
        this.model = (String) result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Front opens only when it is requested and more than one camera exists; otherwise the field
     * is set to the rear id, so later code sees the camera that really opened.
     */
    public final void openCamera(int cameraId) {
        this.cameraId = cameraId;
        Camera camera;

        // open the front camera if it was requested and is available
        if (Camera.getNumberOfCameras() > 1 && cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            // fall back to rear
            this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, cameraInfo);

        preview = new CameraPreview(TakePhotoActivity.this, camera, cameraInfo, this);
        // Tests the parameter, not the field, so a front request that fell back to the rear camera
        // still puts its preview in the front container.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            containerFront.addView(preview);
        } else {
            containerRear.addView(preview);
        }
    }

    /**
     * Removes the preview from both containers, since a fallback to the rear camera leaves it in
     * the front one.
     */
    public final void releaseCamera() {
        // The camera is released before the preview view is detached from its container.
        preview.releaseCamera();
        containerFront.removeView(preview);
        containerRear.removeView(preview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        // Without a configuration, frontFirst is false and the orientation is UNDEFINED, so the
        // rear camera opens and the overlay is hidden.
        config = (PhotoConfig) getIntent().getSerializableExtra("config");
        requestCode2 = getIntent().getIntExtra("rqsCd", 1036);
        frontFirst = config != null && config.guideEnabled;
        orientation = config != null ? config.photoType : OrientationHelper.Orientation.UNDEFINED;

        viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The autoFocusing flag blocks a second focus request while one is running, and it
                // is reset if the request throws so later taps can retry.
                if (preview.camera != null && !preview.autoFocusing) {
                    try {
                        preview.autoFocusing = true;
                        preview.camera.autoFocus(new AutoFocusListener(preview));
                    } catch (Exception e) {
                        preview.autoFocusing = false;
                    }
                }
                Toast.makeText(TakePhotoActivity.this, "Auto-focus.", Toast.LENGTH_LONG).show();
            }
        });

        flipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is freed right away; the other camera opens only when the flip
                // animation ends.
                releaseCamera();

                ViewAnimator viewFlipper = TakePhotoActivity.this.viewFlipper;

                FlipDirection direction = FlipDirection.LEFT_RIGHT;
                Animation.AnimationListener finishListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // ignored
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // ignored
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Toggles based on the current field: front goes to rear, and anything
                        // else goes to front.
                        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                        } else {
                            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        }
                    }
                };

                View fromIndex = viewFlipper.getCurrentView();
                int curDisplayed = viewFlipper.getDisplayedChild();
                // Wraps around: with two children and child 1 showing, the next child is 0.
                int nextDisplayed = (curDisplayed + 1) % viewFlipper.getChildCount();
                View toIndex = viewFlipper.getChildAt(nextDisplayed);

                // The flip pivots around the center of the current view
                float midWidth = fromIndex.getWidth() / 2.0f;
                float midHeight = fromIndex.getHeight() / 2.0f;

                // When the next index wraps to a lower one, the flip turns the other way, so
                // moving 1 to 0 reverses the direction used for 0 to 1.
                if (nextDisplayed < curDisplayed) {
                    direction = direction.theOtherDirection();
                }

                AnimationSet[] animationSets = new AnimationSet[2];
                Animation rotation = new FlipAnimation(direction.getStartDegreeForFirstView(),
                        direction.getEndDegreeForFirstView(),
                        midWidth,
                        midHeight,
                        1.0f,
                        FlipAnimation.ScaleMode.SCALE_DOWN);
                // Each half runs 250 ms, and the second half starts after a 250 ms offset, so the
                // two play back to back for 500 ms in all.
                rotation.setDuration(250);
                rotation.setFillAfter(true);
                rotation.setInterpolator(new AccelerateInterpolator(1.0f));

                AnimationSet shrinkingSet = new AnimationSet(true);
                shrinkingSet.addAnimation(rotation);
                animationSets[0] = shrinkingSet;
                rotation = new FlipAnimation(direction.getStartDegreeForSecondView(),
                        direction.getEndDegreeForSecondView(),
                        midWidth,
                        midHeight,
                        1.0f,
                        FlipAnimation.ScaleMode.SCALE_UP);
                rotation.setDuration(250);
                rotation.setFillAfter(true);

                rotation.setInterpolator(new AccelerateInterpolator(1.0f));
                rotation.setStartOffset(250);

                AnimationSet flipUpSet = new AnimationSet(true);
                flipUpSet.addAnimation(rotation);
                animationSets[1] = flipUpSet;

                // The listener sits on the incoming half, so the camera reopens only after the
                // whole flip has finished.
                animationSets[1].setAnimationListener(finishListener);

                viewFlipper.setOutAnimation(animationSets[0]);
                viewFlipper.setInAnimation(animationSets[1]);
                viewFlipper.showNext();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a flag is set; the capture happens on the next frame delivered to
                // onPreviewFrame.
                captureRequested = true;
            }
        });

        cameraId = frontFirst ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        viewFlipper.setDisplayedChild(cameraId ^ 1); // hack: Camera.CameraInfo.CAMERA_FACING_FRONT is 1 and Camera.CameraInfo.CAMERA_FACING_BACK is 0

        // UNDEFINED hides the overlay. LANDSCAPE splits the top and bottom bars 4 to 6 and hides
        // the guidelines, while PORTRAIT splits them 1 to 5 and shows them.
        if (orientation.equals(OrientationHelper.Orientation.UNDEFINED)) {
            overlayHolder.setVisibility(View.GONE);
        } else {
            overlayHolder.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams topBarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            LinearLayout.LayoutParams bottomBarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            if (orientation.equals(OrientationHelper.Orientation.LANDSCAPE)) {
                topBarParam.weight = 4.0f;
                bottomBarParam.weight = 6.0f;
                photoGuideLines.setVisibility(View.INVISIBLE);
            } else if (orientation.equals(OrientationHelper.Orientation.PORTRAIT)){
                topBarParam.weight = 1.0f;
                bottomBarParam.weight = 5.0f;
                photoGuideLines.setVisibility(View.VISIBLE);
            }

            // The configured hint fills the title view, which is hidden when the hint is empty;
            // the confirm text becomes the overlay message.
            String msg = config != null ? config.hint : "";
            String title = config != null ? config.confirmText : "";
            String profileTitle = getString(R.string.camera_overlay_profile_tile);
            if (!Strings.isNullOrEmpty(msg)) {
                cameraTitle.setText(msg);
                cameraTitle.setVisibility(View.VISIBLE);
            } else {
                cameraTitle.setVisibility(View.GONE);
            }
            cameraHints.setTitle(profileTitle);
            cameraHints.setMessage(title);
            cameraHints.setMsgTextColor(ColorUtils.getColor(this, R.color.black));
            topBar.setLayoutParams(topBarParam);
            bottomBar.setLayoutParams(bottomBarParam);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground; onResume reopens it with the
        // last chosen cameraId.
        releaseCamera();
    }

    /**
     * Callback for when a frame is available from the camera.
     * If a photo was requested, the frame is stored as a JPEG file.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (captureRequested) {
            // Cleared at once, so frames that arrive while this one is being encoded are not
            // captured too.
            captureRequested = false;
            progressView.setVisibility(View.VISIBLE);
            // The preview size is read here, before handing off, because the background task needs
            // it for the frame bounds.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            ListeningExecutorService executor = dispatch.executor;
            HandlerFactory handlerFactory = dispatch.handlerFactory;
            ListenableFuture captureFuture = executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    //Compress image:
                    final String path = getPathExtra(TakePhotoActivity.this);
                    File captureFile = new File(path);
                    // The raw NV21 frame is compressed to JPEG at quality 60 over the full frame,
                    // then decoded back to a Bitmap so a matrix can be applied.
                    YuvImage image = new YuvImage(data, ImageFormat.NV21,
                            size.width, size.height, null);
                    Rect rect = new Rect(0, 0, size.width, size.height);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compressToJpeg(rect, 60, baos);

                    //Flip and rotate image:
                    byte[] rawImage = baos.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                    Matrix flipRotMatrix = new Matrix();

                    // Flip bitmap if front camera
                    int rotation = getWindowManager().getDefaultDisplay().getOrientation();
                    // The rotation angle comes from the camera info and the current display
                    // rotation.
                    int result = CameraPreview.calculateDisplayOrientation(cameraInfo, rotation);
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // This matrix negates x, a horizontal mirror; it is concatenated before
                        // the rotation, so mirroring happens first.
                        float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                        Matrix matrixMirrorY = new Matrix();
                        matrixMirrorY.setValues(mirrorY);
                        flipRotMatrix.postConcat(matrixMirrorY);
                    }

                    // Rotate image
                    flipRotMatrix.postRotate(result);
                    // The whole frame is transformed, so a 90 degree result swaps the output's
                    // width and height.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, size.width, size.height, flipRotMatrix, false);
                    FileOutputStream fos = new FileOutputStream(captureFile);
                    try {
                        // A false return from compress is turned into an exception, so the failure
                        // listener runs instead of the success one.
                        if (!rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
                            throw new IOException("The captured frame could not be written");
                        }
                        fos.flush();
                    } finally {
                        // The stream is closed even when compression or flushing throws.
                        fos.close();
                    }

                    return path;
                }
            });

            // The listener receives the returned path on success or the thrown error on failure.
            new ChainedFuture<>(captureFuture, executor, handlerFactory).addListener(new FutureCallback() {
                @Override
                public void onSuccess(Object result) {
                    model = (String) result;
                    // When no steps remain, the result is set to OK and "fnshExt" is marked true
                    // before proceeding; proceedToNextStep runs in both cases.
                    if(getRemainingSteps().size() < 1) {
                        setResult(Activity.RESULT_OK);
                        finishWithExtra(TakePhotoActivity.this, "fnshExt", true);
                    }
                    finishCapture(TakePhotoActivity.this);
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("Take photo activity", "Failed to capture frame ", t);
                    // Hiding the progress view lets the user try again; since captureRequested is
                    // already false, the next shutter tap starts a new capture.
                    progressView.setVisibility(View.GONE);
                    DialogUtils.showErrorDialog(TakePhotoActivity.this, getString(R.string.error_global_title), getString(R.string.error_global_message));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide flip camera for back photo.
        if (!frontFirst) {
            flipCamera.setVisibility(View.INVISIBLE);
            flipCamera.setEnabled(false);
        }
        openCamera(cameraId);
        // Hides any progress view still shown from an earlier capture attempt.
        progressView.setVisibility(View.GONE);
    }
}
