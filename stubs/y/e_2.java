/*
 * Immutable pair of typeface and code.
 */
package y;

import android.graphics.Typeface;

/** Stand-in for AndroidX's font request result: a the typeface, b the result code. */
public final class e_2 {
    public final Typeface a;
    public final int b;

    public e_2(Typeface typeface, int code) {
        this.a = typeface;
        this.b = code;
    }
}
