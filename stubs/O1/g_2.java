package O1;

import java.util.Collection;

/** Stand-in for Kotlin's collection-size guess: the size, or 10 when not a collection. */
public final class g_2 {
    public static int y(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
