/*
 * Holds a pending accent across calls and merges it into the next plain key.
 */
package o2;

import android.view.KeyCharacterMap;

/** Stand-in for Flutter's key character combiner: a dead key waits for the next key. */
public final class i_2 {
    private int deadKey;

    public Character a(int codePoint) {
        char character = (char) codePoint;
        if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            int accent = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
            deadKey = deadKey == 0 ? accent : KeyCharacterMap.getDeadChar(deadKey, accent);
        } else if (deadKey != 0) {
            int combined = KeyCharacterMap.getDeadChar(deadKey, codePoint);
            if (combined > 0) {
                character = (char) combined;
            }
            deadKey = 0;
        }
        return character;
    }
}
