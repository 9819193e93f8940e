/*
 * Shows a QR code built from a Base64 string, with a progress spinner until the image is ready.
 * setQrCodeString decodes the input, encodes a 650x650 matrix with ZXing and stores it through
 * setBitMatrix, which starts loadQrCode. Outside edit mode, loadQrCode runs getBitmap on the app
 * dispatcher's executor and posts the resulting drawable back to the view. The drawn flag is
 * shared between onDraw, loadQrCode and setQrCodeBitmap. While drawn is false, each onDraw calls
 * loadQrCode again, so the matrix must be set before the first draw.
 */
package ch.dravitor.mobile.android.ui.cards.torrabex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.torrabex.CardSizer;

import app.ui.util.BitmapUtil;
import app.ui.util.EnumSetUtils;
import app.ui.util.Trace;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * View for QR code.
 */
public class QrCodeImageView extends FrameLayout {

    /**
     * One MATCH_PARENT, centered params object, kept so getQrCodeImageViewParams hands out the
     * same instance the image view uses.
     */
    public FrameLayout.LayoutParams layoutParams;
    public BitMatrix bitMatrix;
    public Drawable qrDrawable;
    /**
     * Becomes true once an image is on screen; while false, onDraw keeps requesting a load.
     */
    public boolean drawn = false;
    public ProgressBar progressBar;
    public ImageView imageView;

    public QrCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the onDraw-triggered load would
        // never run.
        setWillNotDraw(false);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without attaching, then added explicitly after removeAllViews, so the view
        // holds only this one child.
        View view = layoutInflater.inflate(R.layout.custom_qr_code_view, this, false);
        this.progressBar = view.findViewById(R.id.qrLoadingProgress);
        this.imageView = view.findViewById(R.id.qrCodeImageView);
        progressBar.setVisibility(VISIBLE);
        imageView.setVisibility(INVISIBLE);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        removeAllViews();
        addView(view);


        // In the layout editor a fixed sample string is encoded so the preview shows a code;
        // setBitMatrix then skips loading and the first onDraw renders it synchronously.
        if (isInEditMode()) {
            setQrCodeString("VGhpcyBpcyBhIHRlc3QgUVIgY29kZS4=");
        }
    }

    private Bitmap getBitmap() {
        BitMatrix bitMatrix = this.bitMatrix;
        int trace = Trace.start("BitMatrix to Bitmap");
        int trace1 = Trace.start("Matrix to bitmap");
        CardSizer sizer = App.getComponent().getTicketSizeService();
        // Target side length is the screen width divided by 1.15, truncated; for example, 1080 px
        // gives 939 px. Height equals width, so the result is square.
        int imageWidth = (int)(sizer.getScreenWidth() / 1.15f);
        int imageHeight = imageWidth;

        int width = bitMatrix.getHeight();
        int height = bitMatrix.getWidth();
        // One bitmap pixel per matrix module, sized matrix width by matrix height.
        Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Trace.stop(trace1);
        int trace2 = Trace.start("Generate bitmap from BitMatrix");
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                // Set modules are black and others transparent, so the card background shows
                // through the gaps.
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT);
            }
        }
        Trace.stop(trace2);
        int trace3 = Trace.start("Scale bitmap");
        // Scales the module-sized bitmap up to the square target size.
        Bitmap scale = BitmapUtil.scale(bitmap, imageWidth, imageHeight);
        Trace.stop(trace3);
        Trace.stop(trace);
        return scale;
    }

    public Drawable createQrDrawable() {
        return new BitmapDrawable(getContext().getResources(), getBitmap());
    }

    public final void loadQrCode() {
        if (!isInEditMode()) {
            // Drawable creation, including the per-pixel loop, runs on the dispatcher's executor
            // rather than the UI thread.
            Callable callable = new Callable() {
                @Override
                public Object call() {
                    return createQrDrawable();
                }
            };
            ListeningExecutorBase dispatcher = App.getComponent().getDispatcher();
            ListenableFuture futureMethod = dispatcher.executor.submit(callable);
            ChainedFuture future = new ChainedFuture(futureMethod, dispatcher.executor, dispatcher.handlerFactory);
            future.addListener(new FutureCallback() {
                @Override
                public void onSuccess(Object result) {
                    Drawable drawable = (Drawable) result;
                    // post queues the view updates onto this view's UI thread, because the
                    // listener may be called elsewhere.
                    QrCodeImageView.this.post(() -> {
                        qrDrawable = drawable;
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(VISIBLE);
                        imageView.setImageDrawable(qrDrawable);
                        drawn = true;
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e("QrUtils", "Error creating QR code drawable", throwable);
                    // On failure only the spinner is hidden; the image stays invisible and drawn
                    // stays false.
                    QrCodeImageView.this.post(() -> progressBar.setVisibility(View.GONE));
                }
            });
        } else {
            // In edit mode the drawable is built synchronously, because the preview has no
            // dispatcher-backed work.
            this.qrDrawable = new BitmapDrawable(getContext().getResources(), getBitmap());
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(qrDrawable);
            drawn = true;
        }
    }

    public LayoutParams getQrCodeImageViewParams() {
        return layoutParams;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawn) {
            loadQrCode();
        }
    }

    public void setBitMatrix(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
        if (!isInEditMode()) {
            loadQrCode();
        }
    }

    /**
     * Shows a ready bitmap directly and sets drawn, so onDraw no longer starts a matrix-based
     * load.
     */
    public void setQrCodeBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        drawn = true;
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(VISIBLE);
    }
    public void setQrCodeString(String input) {
        CardSizer cardSizer = App.getComponent().getTicketSizeService();
        BitMatrix matrix = null;
        if (cardSizer == null) {
            // A missing sizer is rejected before any encoding starts.
            throw new NullPointerException();
        }

        // The input is Base64 encoded; the QR content uses the decoded bytes as ISO-8859-1 text.
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        // ISO-8859-1 maps each byte 0–255 to exactly one character, so the decoded bytes pass into
        // the QR content one to one.
        String content = new String(bytes, Charset.forName("ISO-8859-1"));
        int trace = Trace.start("Generating 650x650 QR code bit matrix.");
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // Zero margin removes the quiet zone around the code, so the modules fill the whole
        // 650x650 area.
        hints.put(EncodeHintType.MARGIN, 0);
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, 650, 650, hints);
        } catch (WriterException e) {
            // On an encoding error, matrix stays null and is still passed to setBitMatrix below.
            Log.e("QrUtils", "Error generating QR code", e);
        }
        Trace.stop(trace);
        setBitMatrix(matrix);

    }
    public void setValidity(EnumSet<TorraBexView.ValidityState> state){
        // Both INVALID and FUTURE_VALID dim the code to 20% opacity; every other state shows it
        // fully opaque.
        if (EnumSetUtils.containsAny(state, TorraBexView.ValidityState.INVALID, TorraBexView.ValidityState.FUTURE_VALID)) {
            imageView.setAlpha(0.2f);

        } else {
            imageView.setAlpha(1.0f);
        }
    }
}
