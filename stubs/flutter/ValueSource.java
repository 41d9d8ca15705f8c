/*
 * Single-method interface returning the value on demand.
 */
package flutter;

/** Stand-in for a Flutter plug-in's lazily computed value. */
public interface ValueSource {
    Object value();
}
