/*
 * Thin forms of String methods.
 */
package AB;

public final class StringOps {

    private StringOps() {
    }

    public static String replaceAll(String text, String oldValue, String newValue) {
        // Replaces every literal match; no regex is involved.
        return text.replace(oldValue, newValue);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // A prefix longer than text gives false instead of an exception, and an empty prefix
        // always matches.
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
