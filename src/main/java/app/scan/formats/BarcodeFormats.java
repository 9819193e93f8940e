/*
 * Holds fixed groups of ZXing barcode formats for decoder hints; QrDecodeTask uses qrFormats.
 * linearFormats joins the six UPC/EAN and RSS formats with the five other 1D formats, eleven in
 * all, and allFormats adds QR, Data Matrix, Aztec and PDF417 for fifteen.
 */
package app.scan.formats;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class BarcodeFormats {

    public static final Set<BarcodeFormat> qrFormats;
    public static final Set<BarcodeFormat> dataMatrixFormats;
    public static final Set<BarcodeFormat> aztecFormats;
    public static final Set<BarcodeFormat> pdf417Formats;
    public static final Set<BarcodeFormat> upcEanFormats;
    public static final Set<BarcodeFormat> oneDFormats;
    public static final Set<BarcodeFormat> linearFormats;
    public static final Set<BarcodeFormat> allFormats;

    static {
        Pattern.compile(",");
        qrFormats = EnumSet.of(BarcodeFormat.QR_CODE);
        dataMatrixFormats = EnumSet.of(BarcodeFormat.DATA_MATRIX);
        aztecFormats = EnumSet.of(BarcodeFormat.AZTEC);
        pdf417Formats = EnumSet.of(BarcodeFormat.PDF_417);
        upcEanFormats = EnumSet.of(BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED);
        oneDFormats = EnumSet.of(BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.ITF,
                BarcodeFormat.CODABAR);
        // EnumSet.copyOf builds a new set, so adding to linearFormats and allFormats leaves the
        // sets they start from unchanged.
        linearFormats = EnumSet.copyOf(upcEanFormats);
        linearFormats.addAll(oneDFormats);
        allFormats = EnumSet.copyOf(linearFormats);
        allFormats.addAll(qrFormats);
        allFormats.addAll(dataMatrixFormats);
        allFormats.addAll(aztecFormats);
        allFormats.addAll(pdf417Formats);
    }

}
