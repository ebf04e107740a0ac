// Stand-in for the host app's stats server, which is not rebuilt here: it only logs each report.
package tcs;

import android.util.Log;

import java.util.List;

import meri.pluginsdk.PluginContext;

/**
 * Logs id, values, type under TAG.
 */
public class StatsReporter {

    public static final String TAG = "StatsReporter";

    public static void report(PluginContext pluginContext, int id, List<?> values, int type) {
        Log.i(TAG, id + " " + values + " " + type);
    }
}
