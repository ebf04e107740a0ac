/*
 * Plugin entry point that stores itself in a static field on creation, so other classes reach it
 * through getInstance, and builds views on request by id. Only the single-argument onCreate also
 * initialises the shared resource helper. onDestroy releases that helper before the base teardown.
 */
package com.tencent.qqpimsecure.plugin.urlblocking.fg;

import android.app.Activity;
import android.os.Bundle;

import meri.pluginsdk.PiUnloadState;
import meri.pluginsdk.PluginBase;
import meri.pluginsdk.PluginContext;

import plugin.common.PluginHelper;

import uilib.components.DesktopBaseView;

/**
 * 网址拦截
 */
public class PiUrlBlocking extends PluginBase {
    public String TAG = "PiUrlBlocking";

    protected static PiUrlBlocking instance;

    public static PiUrlBlocking getInstance() {
        return instance;
    }

    @Override
    public void onCreate(PluginContext pluginContext) {
        super.onCreate(pluginContext);
        // Set after the base onCreate so the dialog's button handlers can find this plugin through
        // getInstance.
        instance = this;
        PluginHelper.getInstance().init(pluginContext);
    }

    @Override
    public void onCreate(PluginContext pluginContext, boolean hookPluginStrategy) {
        super.onCreate(pluginContext, hookPluginStrategy);
        instance = this;
    }

    public PiUnloadState getUnloadState() {
        return new PiUnloadState(1);
    }

    @Override
    public void onDestroy() throws Exception {
        PluginHelper.release();
        super.onDestroy();
    }

    public void reset() {
    }

    public DesktopBaseView createView(int id, Bundle bundle, Activity activity) {
        DesktopBaseView baseView = null;

        switch (id) {
            // Only this id yields a view; any other id leaves baseView null and returns null.
            case 14745601:
                baseView = new WebsiteTipsDialogView(bundle, activity);
                break;
            default:
                break;
        }
        return baseView;
    }
}
