/*
 * Shared default instance with no state.
 */
package s0;

/** Stand-in for a plug-in type that only PluginHandler's constructors take; d is its default. */
public final class d_2 {
    public static final d_2 d = new d_2();
}
