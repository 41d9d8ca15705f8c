/*
 * Single-method interface, so a lambda can serve as the handler.
 */
package D1;

import C1.f_2;
import C1.p_2;

/** Stand-in for Flutter's method-call handler. */
public interface m_2 {
    void l(f_2 call, p_2 result);
}
