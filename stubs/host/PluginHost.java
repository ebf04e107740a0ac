// Stand-in for the security app that loads the plugin, which is not in this repository: it creates
// the PluginContext with its services, loads both parts, passes bundles between them and shows the
// views that they ask for in HostActivity.
package host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qqpimsecure.plugin.urlblocking.background.PiUrlBlockingUD;
import com.tencent.qqpimsecure.plugin.urlblocking.fg.PiUrlBlocking;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import meri.pluginsdk.PluginBase;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;
import meri.service.urlcheck.UrlCheckService;

import tcs.FunctionSwitch;
import tcs.PackageService;
import tcs.ThreadPoolService;

public class PluginHost {

    public static final String TAG = "PluginHost";

    static PluginHost current;

    public final ExecutorService pool = Executors.newSingleThreadExecutor();
    public final FunctionSwitch functionSwitch = new FunctionSwitch();
    public final PluginContext pluginContext;
    public final PiUrlBlocking foreground = new PiUrlBlocking();
    public final PiUrlBlockingUD background = new PiUrlBlockingUD();
    private final Context mContext;

    public PluginHost(Context context, Map<String, Integer> riskyHosts) {
        mContext = context;
        Map<Integer, Object> services = new HashMap<>();
        services.put(4, new ThreadPoolService(pool));
        services.put(12, new PackageService(context));
        services.put(37, new UrlCheckService(riskyHosts));
        services.put(39, functionSwitch);
        pluginContext = new PluginContext(this, context, services);
    }

    public void load() {
        current = this;
        background.onCreate(pluginContext);
        foreground.onCreate(pluginContext);
    }

    public void deliver(PluginBase from, Bundle data, Bundle result) {
        (from == foreground ? background : foreground).onReceiveMessage(data, result);
    }

    public void showView(int viewId, Bundle bundle) {
        Intent intent = new Intent(mContext, HostActivity.class)
                .putExtra(HostActivity.EXTRA_VIEW_ID, viewId)
                .putExtra(HostActivity.EXTRA_BUNDLE, bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * That view belongs to another plugin, so it is only reported.
     */
    public void startPluginView(PluginIntent intent, boolean forResult) {
        Log.i(TAG, "plugin view " + intent.viewId + " asked for");
    }
}
