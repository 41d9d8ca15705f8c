/*
 * Responder interface that reports handling through a k_2 callback.
 */
package t1;

import android.view.KeyEvent;

import I1.k_2;

/** Stand-in for Flutter's key-event responder. */
public interface u_2 {
    void a(KeyEvent keyEvent, k_2 callback);
}
