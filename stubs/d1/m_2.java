package d1;

/** Stand-in for a plug-in type that only PluginHandler's constructors take. */
public final class m_2 {
}
