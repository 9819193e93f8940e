package app.ui.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats an amount in francs with two decimals and a point, e.g. 1234.5 gives "1234.50". The
 * currency is added by the string resources that take the result.
 */
public final class PriceFormatter {

    private static final ThreadLocal<DecimalFormat> FORMAT = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        }
    };

    private PriceFormatter() {
    }

    public static String format(double price) {
        return FORMAT.get().format(price);
    }
}
