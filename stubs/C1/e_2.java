/*
 * Calls the Dart-side function at once and passes its result to d_2.
 */
package C1;

import java.util.function.Function;

/** Stand-in for Flutter's key-event channel; the Dart side is the function that answers it. */
public final class e_2 {
    public final Channel a;

    public e_2(Function<Object, Object> dartSide) {
        this.a = new Channel(dartSide);
    }

    /** The message channel: hands a message to the Dart side and its reply back. */
    public static final class Channel {
        private final Function<Object, Object> dartSide;

        Channel(Function<Object, Object> dartSide) {
            this.dartSide = dartSide;
        }

        public void i(Object message, d_2 reply) {
            reply.a(dartSide.apply(message));
        }
    }
}
