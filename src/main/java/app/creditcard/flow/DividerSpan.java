/*
 * Renders a run of text followed by a fixed-width gap with a symbol centered inside it. getSize
 * reserves the text width plus dividerWidth, and draw paints the text and then the symbol inside
 * that reserved gap, so both methods depend on the same dividerWidth. The no-argument constructor
 * uses a 15-pixel gap with an empty symbol.
 */
package app.creditcard.flow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class DividerSpan extends ReplacementSpan {
    public final String dividerSymbol;
    public final int dividerWidth;

    public DividerSpan() {
        this(15, "");
        Intrinsics.checkNotNullParameter("", "dividerSymbol");
    }

    public DividerSpan(int dividerWidth, String dividerSymbol) {
        Intrinsics.checkNotNullParameter(dividerSymbol, "dividerSymbol");
        this.dividerWidth = dividerWidth;
        this.dividerSymbol = dividerSymbol;
    }

    @Override // android.text.style.ReplacementSpan
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(charSequence, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        canvas.drawText(charSequence, start, end, x, y, paint);
        // Centers the symbol in the gap: with dividerWidth 15 and a symbol 5 pixels wide, the
        // offset is (15 - 5) / 2 = 5, so the symbol starts 5 pixels after the end of the text.
        float measureText = (this.dividerWidth - paint.measureText(this.dividerSymbol)) / 2;
        canvas.drawText(this.dividerSymbol, paint.measureText(charSequence, start, end) + measureText + x, y, paint);
    }

    @Override // android.text.style.ReplacementSpan
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(charSequence, "text");
        // Example: text measuring 30.4 pixels plus a 15-pixel gap gives 45.4, which rounds to 45.
        return MathKt.roundToInt(paint.measureText(charSequence, start, end) + this.dividerWidth);
    }
}
