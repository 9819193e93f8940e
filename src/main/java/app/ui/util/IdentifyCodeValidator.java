package app.ui.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Format checks of the identification codes the user types (spaces and dashes already removed):
 * an ESR reference number (16 or 27 digits), a TNW card number (7 or 8 digits), a web-shop e-mail
 * address, and an SBB customer or SwissPass number.
 */
public final class IdentifyCodeValidator {

    public static final Pattern ESR = Pattern.compile("\\d{16}|\\d{27}");
    public static final Pattern TNW = Pattern.compile("\\d{7,8}");
    public static final Pattern WEB_SHOP = Patterns.EMAIL_ADDRESS;
    /** SBB customer number (10 digits), or a SwissPass number (S followed by 10 or 11 digits). */
    private static final Pattern SBB = Pattern.compile("\\d{10}|[Ss]\\d{10,11}");

    private IdentifyCodeValidator() {
    }

    public static boolean matches(Pattern pattern, String code) {
        return code != null && pattern.matcher(code).matches();
    }

    public static boolean isSbbFormat(String code) {
        return matches(SBB, code);
    }
}
