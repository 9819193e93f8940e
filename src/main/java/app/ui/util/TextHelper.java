package app.ui.util;

/**
 * Adds a person's name on a new line of an info text.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /** A new line with "firstName lastName"; a null name part is left out. */
    public static void appendFullName(String firstName, String lastName, InfoTextBuilder builder) {
        builder.newLine();
        builder.append(firstName);
        if (firstName != null && lastName != null) {
            builder.space();
        }
        builder.append(lastName);
    }

    public static void appendName(String firstName, String lastName, InfoTextBuilder builder) {
        appendFullName(firstName, lastName, builder);
    }
}
