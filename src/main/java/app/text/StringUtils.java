/*
 * Static helpers for char sequences: an emptiness check, an all-digit check, and joining the
 * elements of an Iterable or Iterator into one string. The Iterable form of join hands its
 * iterator to the Iterator form.
 */
package app.text;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    /**
     * Only sequences whose every char passes Character.isDigit count, so "42" is true while "",
     * "-1" and "1.5" are false; non-ASCII Unicode digits also pass.
     */
    public static boolean isNumeric(CharSequence value) {
        if (StringUtils.isEmpty(value)) return false;

        int length = value.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String join(final Iterable<?> iterable, final String separator) {
        if (iterable == null) return null;

        return join(iterable.iterator(), separator);
    }

    /**
     * A null element adds nothing but keeps its separators, so a, null, b joined with "," gives
     * "a,,b". A null separator concatenates directly, and a single null element gives the empty
     * string.
     */
    public static String join(final Iterator<?> iterator, final String separator) {
        if (iterator == null) return null;
        if (!iterator.hasNext()) return "";

        final Object first = iterator.next();
        if (!iterator.hasNext()) {
            return Objects.toString(first, "");
        }

        final StringBuilder buffer = new StringBuilder(256);
        if (first != null) {
            buffer.append(first);
        }

        while (iterator.hasNext()) {
            if (separator != null) {
                buffer.append(separator);
            }
            final Object obj = iterator.next();
            if (obj != null) {
                buffer.append(obj);
            }
        }
        return buffer.toString();
    }

    private static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
}
