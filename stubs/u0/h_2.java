package u0;

/** Stand-in for a plug-in type that only PluginHandler's constructors take. */
public final class h_2 {
}
