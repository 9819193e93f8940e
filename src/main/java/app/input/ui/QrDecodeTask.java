/*
 * Decodes a camera preview frame as a QR code with ZXing, limited to BarcodeFormats.qrFormats. If
 * the frame holds no code as captured, it rotates the frame by 90 degrees clockwise and tries once
 * more; a second NotFoundException, like any other decoder exception, leaves call() and reaches
 * the caller's error path. The returned value is the decoded text.
 */
package app.input.ui;

import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import app.scan.formats.BarcodeFormats;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class QrDecodeTask implements Callable{

    public final QrScanActivity activity;
    public final byte[] bValue;
    public final int frameWidth;
    public final int frameHeight;

    public QrDecodeTask(QrScanActivity activity, final byte[] data, int frameWidth, int frameHeight){
        this.activity = activity;
        this.bValue = data;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Override
    public Object call() throws Exception {
        LuminanceSource source = this.activity.createLuminanceSource(this.bValue, this.frameWidth, this.frameHeight);

        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Map hints = new HashMap(1);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormats.qrFormats);
        multiFormatReader.setHints(hints);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = multiFormatReader.decodeWithState(binaryBitmap);
        } catch (NotFoundException e) {
            // retry with the frame rotated by 90 degrees
            QrScanActivity activity = this.activity;
            final byte[] data = this.bValue;
            final int width = this.frameWidth;
            int height = this.frameHeight;

            // The buffer is treated as semi-planar 4:2:0: width*height luminance bytes followed by
            // half as many interleaved chroma bytes, e.g. 640x480 gives 307200 plus 153600, 460800
            // bytes in total.
            byte[] rotatedData = new byte[width * height * 3 / 2];
            int limit = width * height;
            int index = 0;
            // Column i, read from the bottom row up, becomes output row i, which rotates the
            // luminance plane clockwise.
            for (int i = 0; i < width; ++i) {
                for (int j = height - 1; j >= 0; --j) {
                    rotatedData[index] = data[j * width + i];
                    ++index;
                }
            }
            // Chroma pairs are written from the end of the buffer backwards, keeping each pair's
            // byte order.
            index = width * height * 3 / 2 - 1;
            for (int i = width - 1; i > 0; i -= 2) {
                for (int j = 0; j < height / 2; ++j) {
                    rotatedData[index] = data[i + limit + j * width];
                    --index;
                    rotatedData[index] = data[i - 1 + limit + j * width];
                    --index;
                }
            }

            // Width and height are swapped to match the rotated frame.
            LuminanceSource source2 = activity.createLuminanceSource(rotatedData, this.frameHeight, this.frameWidth);
            BinaryBitmap binary2 = new BinaryBitmap(new HybridBinarizer(source2));
            result = multiFormatReader.decodeWithState(binary2);
        }

        return result.getText();
    }
}
