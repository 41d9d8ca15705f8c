/*
 * Runnable that reports a font failure code to the callback.
 */
package G;

import androidx.core.provider.FontsContractCompat;

/** Stand-in for AndroidX's posted font failure: delivers the failure code. */
public final class b_2 implements Runnable {
    public final int code;
    public final FontsContractCompat.FontRequestCallback callback;

    public b_2(int code, FontsContractCompat.FontRequestCallback callback) {
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(code);
    }
}
