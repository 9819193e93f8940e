package app.ui.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Builds the multi-line info texts of the forms: a first part (the title), then parts on the same
 * line or on new lines. {@link #text} and {@link #builder} are the same text.
 */
public class InfoTextBuilder {

    public final SpannableStringBuilder text;
    public final SpannableStringBuilder builder;
    private final int titleLength;

    public InfoTextBuilder(CharSequence title) {
        this.text = new SpannableStringBuilder();
        this.builder = text;
        append(title);
        this.titleLength = text.length();
    }

    public static InfoTextBuilder of(CharSequence title) {
        return new InfoTextBuilder(title);
    }

    public static InfoTextBuilder create(CharSequence title) {
        return new InfoTextBuilder(title);
    }

    /** Appends the part; a null part adds nothing. */
    public InfoTextBuilder append(CharSequence part) {
        if (part != null) {
            text.append(part);
        }
        return this;
    }

    public InfoTextBuilder space() {
        text.append(' ');
        return this;
    }

    public InfoTextBuilder newLine() {
        text.append('\n');
        return this;
    }

    /** Starts a new line (a block such as "Valid from 01.02.2024"). */
    public InfoTextBuilder startBlock() {
        return newLine();
    }

    /** Ends a block's label: what follows stays on the same line after a space. */
    public InfoTextBuilder endBlock() {
        return space();
    }

    /** An empty line between the title and what follows. */
    public InfoTextBuilder addDivider() {
        return newLine();
    }

    public InfoTextBuilder appendLine(CharSequence line) {
        newLine();
        return append(line);
    }

    public InfoTextBuilder addInfo(CharSequence info) {
        newLine();
        return append(info);
    }

    /** Shows the title (the text given to the constructor) in bold. */
    public InfoTextBuilder markTitle() {
        if (titleLength > 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
