/*
 * Stores and reads one usage flag through the plugin context's preference store; reading before
 * any write returns false.
 */
package com.tencent.qqpimsecure.plugin.urlblocking.background;

import android.content.Context;

import meri.pluginsdk.PluginContext;

import tcs.PreferenceStore;

/**
 * Keeps one boolean in the plugin preference store under usageKey.
 */
public class UsagePrefs {

    private final String usageKey = "urlblock_useage_in_one_day";
    private PreferenceStore prefs;

    /**
     * The Context argument is not kept; only the preference store is.
     */
    public UsagePrefs(Context context, PluginContext pluginContext) {
        this.prefs = pluginContext.getPreferenceStore();
    }

    public void setUsedToday(boolean used) {
        this.prefs.putBoolean(this.usageKey, used);
    }

    public boolean isUsedToday() {
        return this.prefs.getBoolean(this.usageKey, false);
    }
}
