/*
 * Immutable holder of a single long id.
 */
package t1;

/** Stand-in for Flutter's motion-event id: the event's time. */
public final class z_2 {
    public final long a;

    public z_2(long id) {
        this.a = id;
    }
}
