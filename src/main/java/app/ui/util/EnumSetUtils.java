package app.ui.util;

import java.util.Collection;

/**
 * Membership tests of enum values in a set of states.
 */
public final class EnumSetUtils {

    private EnumSetUtils() {
    }

    public static <E extends Enum<E>> boolean contains(Collection<E> set, E value) {
        return set != null && set.contains(value);
    }

    /** True when the set holds at least one of the values. */
    @SafeVarargs
    public static <E extends Enum<E>> boolean containsAny(Collection<E> set, E... values) {
        if (set == null) {
            return false;
        }
        for (E value : values) {
            if (set.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** True when the set holds every one of the values. */
    @SafeVarargs
    public static <E extends Enum<E>> boolean containsAll(Collection<E> set, E... values) {
        if (set == null) {
            return false;
        }
        for (E value : values) {
            if (!set.contains(value)) {
                return false;
            }
        }
        return true;
    }
}
