/*
 * Hands a reply on by kind; every kind but 0 goes to k_2.
 */
package C1;

import java.util.Map;

import I1.k_2;

/**
 * Stand-in for the replies of Flutter's key-event channel. Kind 0 reads "handled" from the Dart
 * side's reply and hands it to its d_2; kind 8 hands it to the I1.k_2 callback.
 */
public final class d_2 {
    public final int kind;
    public final Object target;

    public d_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void a(Object reply) {
        if (kind == 0) {
            Object handled = reply instanceof Map ? ((Map<?, ?>) reply).get("handled") : null;
            ((d_2) target).a(Boolean.TRUE.equals(handled));
        } else {
            ((k_2) target).a((Boolean) reply);
        }
    }
}
