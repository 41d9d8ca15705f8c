package C1;

/** Stand-in for Kotlin's string concatenation helper. */
public final class g_2 {
    public static String l(String prefix, Object value) {
        return prefix + value;
    }
}
