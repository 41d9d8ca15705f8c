/*
 * k reads named arguments; non-Map arguments throw ClassCastException.
 */
package C1;

import java.util.Map;

/** Stand-in for Flutter's method call: the method name and its arguments. */
public final class f_2 {
    public final String g;
    public final Object h;

    public f_2(String method, Object arguments) {
        this.g = method;
        this.h = arguments;
    }

    /** One argument by name; null when the arguments hold none. */
    @SuppressWarnings("unchecked")
    public <T> T k(String key) {
        if (h == null) {
            return null;
        }
        if (h instanceof Map) {
            return (T) ((Map<?, ?>) h).get(key);
        }
        throw new ClassCastException();
    }
}
