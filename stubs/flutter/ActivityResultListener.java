/*
 * A false return lets the next listener try.
 */
package flutter;

import android.content.Intent;

/** Stand-in for Flutter's activity-result listener: true when it consumed the result. */
public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
