/*
 * Lazily created helper for plugin resources, held in a static field. release clears it, so the
 * next getInstance builds a fresh instance that has not had init called.
 */
package plugin.common;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginResourceHelper;

public class PluginHelper extends PluginResourceHelper {

    protected static PluginHelper instance;

    protected PluginHelper() {
    }

    public static PluginHelper getInstance() {
        if (instance == null) {
            instance = new PluginHelper();
        }
        return instance;
    }

    @Override
    public void init(PluginContext pluginContext) {
        super.init(pluginContext);
    }

    public static void release() {
        instance = null;
    }
}
