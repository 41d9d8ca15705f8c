/*
 * Single-method interface, usable as a lambda.
 */
package I1;

/** Stand-in for Flutter's key-event callback: whether the framework handled the event. */
public interface k_2 {
    void a(boolean handled);
}
