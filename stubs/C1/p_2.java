/*
 * Only c carries a value; b takes no arguments.
 */
package C1;

/** Stand-in for Flutter's method-call result: error, not implemented, success. */
public interface p_2 {
    void a(String code, String message, Object details);

    void b();

    void c(Object value);
}
