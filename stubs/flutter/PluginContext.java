/*
 * Single-method interface giving the context.
 */
package flutter;

import android.content.Context;

/** Stand-in for a Flutter plug-in's hold on the app's context. */
public interface PluginContext {
    Context getContext();
}
