// Stand-in for the host app's plugin SDK, which no registry serves: a request for a plugin's view.
package meri.pluginsdk;

public class PluginIntent {

    public final int viewId;

    public PluginIntent(int viewId) {
        this.viewId = viewId;
    }
}
