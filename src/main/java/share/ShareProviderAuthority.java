/*
 * Gives the share content provider's authority on demand: the current context's package name
 * followed by ".flutter.share_provider", read fresh on each call to value().
 */
package share;

import flutter.PluginContext;

import flutter.ValueSource;

public final class ShareProviderAuthority implements ValueSource {

  public final PluginContext contextHolder;

  public ShareProviderAuthority(PluginContext contextHolder) {
    this.contextHolder = contextHolder;
  }

  @Override
  public final Object value() {
    return contextHolder.getContext().getPackageName() + ".flutter.share_provider";
  }
}
