package common;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        // trim() drops every character up to U+0020, so control characters also count as blank.
        return text == null || text.toString().trim().isEmpty();
    }
}
