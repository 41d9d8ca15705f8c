package G;

/** Stand-in for AndroidX's posted font failure: delivers the failure code. */
public final class b_2 implements Runnable {
    public final int code;
    public final J.b_2 callback;

    public b_2(int code, J.b_2 callback) {
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(code);
    }
}
