// Stand-in for the host app's plugin SDK, which no registry serves: strings and layouts from the
// plugin's resources.
package meri.pluginsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PluginResourceHelper {

    private Context mPluginContext;

    public void init(PluginContext pluginContext) {
        mPluginContext = pluginContext.getApplicationContext();
    }

    public String getString(int id) {
        return mPluginContext.getString(id);
    }

    public View inflate(Context context, int layoutId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(mPluginContext.getResources().getLayout(layoutId), root);
    }
}
