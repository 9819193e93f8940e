/*
 * Crop screen for a photo whose path comes from the activity's model or from the launching intent.
 * onCreate reads the PhotoConfig, weights the top and bottom overlay bars by orientation and fills
 * in the title and hint texts. After the first global layout pass, onGlobalLayout turns the
 * measured bars into the crop rectangle and only then starts loading the bitmap in the background.
 * Back navigation ends with a cancelled result.
 */
package ch.dravitor.mobile.android.ui.gesture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;
import ch.dravitor.mobile.android.ui.gesture.view.CropView;

import app.input.ui.InputActivityBase;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.crop.BitmapLoadCallback;
import app.crop.BitmapLoader;
import app.inject.annotation.Inject;
import app.photo.PhotoConfig;

import app.torrabex.OrientationHelper;
import app.ui.util.ColorUtils;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;

public class CropActivity extends InputActivityBase<String> implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Intent extra key for the image file path, read when no model is present.
     */
    public static final String EXTRA_IMAGE_FILE_PATH = "file_path";
    public static final String EXTRA_CONFIG = "config_extra";

    @Inject
    public ListeningExecutorBase dispatch;

    @Inject
    public OrientationHelper overlaySizeService;

    @Inject(R.id.cropButton)
    public Button button;

    @Inject(R.id.cropView)
    public CropView cropView;

    @Inject(R.id.cameraTitle)
    public TextView overlayTitleView;

    @Inject(R.id.overlayHint)
    public TitleAndMessageView overlayHints;

    @Inject(R.id.topBar)
    public FrameLayout topBar;

    @Inject(R.id.bottomBar)
    public FrameLayout bottomBar;

    @Inject(R.id.middleLayout)
    public LinearLayout middLayout;

    @Inject(R.id.leftBar)
    public View leftBar;

    @Inject(R.id.rightBar)
    public View rightBar;

    @Inject(R.id.progressContainer)
    public FrameLayout progressContainer;

    @Inject(R.id.photoGuidelines)
    public ImageView photoGuideLines;

    public OrientationHelper.Orientation overlayType;

    public Bitmap bitmap;
    public PhotoConfig cropConfig;

    @Inject(R.id.scaleImageHint)
    public LinearLayout scaleImageHint;

    public String photoUri;
    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.bindActivity(this);

        cropConfig = (PhotoConfig) this.getIntent().getSerializableExtra(EXTRA_CONFIG);

        // Without a config the orientation is UNDEFINED, which takes the non-landscape bar weights
        // below.
        overlayType = cropConfig != null ? cropConfig.photoType : OrientationHelper.Orientation.UNDEFINED;

        // The model takes precedence; otherwise the encoded path of the intent data is used.
        String uri = this.model != null ? this.model : getIntent().getData().getEncodedPath();
        this.photoUri = uri;

        // filePath and photoUri both equal the model when one is set; otherwise they come from
        // different intent fields.
        this.filePath = this.model != null ? this.model : getIntent().getStringExtra(EXTRA_IMAGE_FILE_PATH);
        // Crop bounds are set once the layout has been measured
        ((ViewGroup) (this.findViewById(android.R.id.content).getRootView())).getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Zero height plus a weight makes the bars split the space by weight rather than by
        // content.
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        scaleImageHint.setVisibility(View.VISIBLE);

        // Landscape splits the bars 4 to 6 and hides the guidelines; any other orientation uses 1
        // to 5 and shows them.
        if (overlayType.equals(OrientationHelper.Orientation.LANDSCAPE)) {
            topLayoutParams.weight = 4;
            bottomLayoutParams.weight = 6;
            photoGuideLines.setVisibility(View.INVISIBLE);
        } else {
            topLayoutParams.weight = 1;
            bottomLayoutParams.weight = 5;
            photoGuideLines.setVisibility(View.VISIBLE);
        }

        topBar.setLayoutParams(topLayoutParams);
        bottomBar.setLayoutParams(bottomLayoutParams);

        // custom title
        String message = cropConfig != null ? cropConfig.message : "";
        if (!Strings.isNullOrEmpty(message)) {
            overlayTitleView.setText(message);
            overlayTitleView.setVisibility(View.VISIBLE);
        } else {
            overlayTitleView.setVisibility(View.GONE);
        }

        String hint = cropConfig != null ? cropConfig.confirmText : "";
        String hintTitle = getString(R.string.camera_overlay_profile_tile);
        overlayHints.setTitle(hintTitle);
        overlayHints.setMessage(hint);
        overlayHints.setMsgTextColor(ColorUtils.getColor(this, R.color.black));

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_crop;
    }


    @Override
    public void onResult(String imagePath) {
        onDataReady();
    }

    public void onDataReady() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onGlobalLayout() {
        ((ViewGroup) (this.findViewById(android.R.id.content).getRootView())).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The rectangle is built as left = leftBar width, top = topBar height, right = middle
        // width minus left, bottom = top plus middle height. For example, 40, 200, 1000 and 800
        // give Rect(40, 200, 960, 1000).
        int topPadding = topBar.getMeasuredHeight();
        int leftPadding = leftBar.getMeasuredWidth();
        int rightMargin = middLayout.getMeasuredWidth() - leftPadding;
        int bottomMargin = topPadding + middLayout.getMeasuredHeight();
        Rect cropRegion = new Rect(leftPadding, topPadding, rightMargin, bottomMargin);
        cropView.setCropBounds(cropRegion);

        // The bitmap load starts only after the crop bounds are set, so the callback always finds
        // the crop view sized.
        ListenableFuture future = dispatch.executor.submit(new BitmapLoader(this));
        new ChainedFuture(future, dispatch.executor, dispatch.handlerFactory).addListener(new BitmapLoadCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * ensureResultIntent runs first so that resultIntent exists before the extra is put on it.
     */
    public static  void putBooleanExtra(CropActivity activity, String key, boolean value) {
        activity.ensureResultIntent();
        activity.resultIntent.putExtra(key, value);
    }

}
