/*
 * Posts a typeface to the callback; every kind but 10 does nothing.
 */
package P0;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

/** Stand-in for AndroidX's posted font callback; kind 10 delivers the typeface. */
public final class g_2 implements Runnable {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Object value;
    public final int kind;
    public final boolean flag;

    public g_2(FontsContractCompat.FontRequestCallback callback, Object value, int kind, boolean flag) {
        this.callback = callback;
        this.value = value;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind == 10) {
            callback.onTypefaceRetrieved((Typeface) value);
        }
    }
}
