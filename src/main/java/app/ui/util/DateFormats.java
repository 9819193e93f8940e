package app.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date formats, one instance per thread (SimpleDateFormat is not thread-safe).
 * Dates exchanged with the backend and the offline resources are ISO dates ("yyyy-MM-dd") and
 * date-times ("yyyy-MM-dd'T'HH:mm:ss"); dates shown to the user read "dd.MM.yyyy".
 */
public final class DateFormats {

    /** Backend and offline-resource dates, e.g. 2024-03-07. */
    public static final ThreadLocal<SimpleDateFormat> dateFormat = format("yyyy-MM-dd");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = dateFormat;
    public static final ThreadLocal<SimpleDateFormat> birthDateFormat = dateFormat;
    public static final ThreadLocal<SimpleDateFormat> customerDateFormat = dateFormat;
    public static final ThreadLocal<SimpleDateFormat> expiryDateFormat = dateFormat;
    /** Backend date-times, e.g. 2024-03-07T13:45:00. */
    public static final ThreadLocal<SimpleDateFormat> isoDateTimeFormat = format("yyyy-MM-dd'T'HH:mm:ss");
    public static final ThreadLocal<SimpleDateFormat> timestampFormat = isoDateTimeFormat;
    /** Shown to the user, e.g. 07.03.2024. */
    public static final ThreadLocal<SimpleDateFormat> validityDateFormat = format("dd.MM.yyyy");
    public static final ThreadLocal<SimpleDateFormat> purchaseDateFormat = validityDateFormat;
    /** Shown to the user, e.g. 07.03. */
    public static final ThreadLocal<SimpleDateFormat> dayMonthFormat = format("dd.MM.");

    private DateFormats() {
    }

    /**
     * Parses a date the user typed or picked in the display form "dd.MM.yyyy" (the form
     * {@link DateFormatter} writes). Impossible dates such as 31.02.2000 are rejected.
     */
    public static Date parse(String text) throws ParseException {
        SimpleDateFormat strict = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        strict.setLenient(false);
        return strict.parse(text.trim());
    }

    private static ThreadLocal<SimpleDateFormat> format(final String pattern) {
        return new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, Locale.US);
            }
        };
    }
}
