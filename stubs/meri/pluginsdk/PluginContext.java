// Stand-in for the host app's plugin SDK, which no registry serves: what the host hands a plugin.
package meri.pluginsdk;

import android.content.Context;

import java.util.Map;

import host.PluginHost;

import tcs.PreferenceStore;

public class PluginContext {

    private final PluginHost mHost;
    private final Context mApplicationContext;
    private final Map<Integer, Object> mServices;
    private final PreferenceStore mPreferenceStore;

    public PluginContext(PluginHost host, Context applicationContext, Map<Integer, Object> services) {
        mHost = host;
        mApplicationContext = applicationContext;
        mServices = services;
        mPreferenceStore = new PreferenceStore(applicationContext.getSharedPreferences("plugin_urlblocking", Context.MODE_PRIVATE));
    }

    public Object getService(int id) {
        return mServices.get(id);
    }

    public PreferenceStore getPreferenceStore() {
        return mPreferenceStore;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public PluginHost getHost() {
        return mHost;
    }
}
