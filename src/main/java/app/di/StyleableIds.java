package app.di;

import ch.dravitor.mobile.android.R;

/**
 * Attribute arrays of the custom views, in the index order the views read them.
 */
public final class StyleableIds {
    public static final int[] TitleAndMessageView = R.styleable.TitleAndMessageView;
    public static final int[] PageIndicatorView = R.styleable.PageIndicatorView;
    public static final int[] PinView = R.styleable.PinView;
    public static final int[] OptionsView = R.styleable.OptionsView;
}
