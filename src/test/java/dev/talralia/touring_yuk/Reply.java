/*
 * Records one method call's outcome as the Dart side would see it. a() stores an error's code and
 * message, b() marks the call not implemented, and c() stores a success value. answers counts
 * every reply, so tests can prove a call was answered exactly once.
 */
package dev.talralia.touring_yuk;

import C1.p_2;

/** The Dart side's view of one method call's answer. */
final class Reply implements p_2 {
    Object value;
    String code;
    String message;
    boolean notImplemented;
    int answers;

    @Override
    public void a(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        answers++;
    }

    @Override
    public void b() {
        notImplemented = true;
        answers++;
    }

    @Override
    public void c(Object value) {
        this.value = value;
        answers++;
    }
}
