/*
 * Single-method interface; any encoding is left to implementers.
 */
package flutter;

/** Stand-in for a Flutter codec's value encoder. */
public interface MessageEncoder {
    Object encode(Object value);
}
