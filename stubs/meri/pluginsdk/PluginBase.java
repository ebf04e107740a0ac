// Stand-in for the host app's plugin SDK, which no registry serves: the base of both plugin parts.
package meri.pluginsdk;

import android.os.Bundle;

public class PluginBase {

    private PluginContext mPluginContext;

    public void onCreate(PluginContext pluginContext) {
        mPluginContext = pluginContext;
    }

    public void onCreate(PluginContext pluginContext, boolean hookPluginStrategy) {
        mPluginContext = pluginContext;
    }

    public void onDestroy() throws Exception {
    }

    public PluginContext getPluginContext() {
        return mPluginContext;
    }

    /**
     * Hands the bundle to the plugin's other part.
     */
    public void sendMessage(Bundle data, Bundle result) {
        mPluginContext.getHost().deliver(this, data, result);
    }

    /**
     * Asks the host to show the view with this id.
     */
    public void sendMessage(int viewId, Bundle bundle) {
        mPluginContext.getHost().showView(viewId, bundle);
    }

    public void startPluginView(PluginIntent intent, boolean forResult) {
        mPluginContext.getHost().startPluginView(intent, forResult);
    }

    /**
     * A bundle that the plugin's other part sent.
     */
    public void onReceiveMessage(Bundle data, Bundle result) {
    }
}
