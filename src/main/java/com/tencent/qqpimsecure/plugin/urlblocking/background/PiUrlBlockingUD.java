/*
 * Background part of the plugin: onCreate builds the resolver, the URL engine, the usage
 * preferences and a bookmark observer. Each bookmark change calls onBookmarksChanged, which hands
 * the newest unseen bookmark to the engine and marks today as used. Bundles from the plugin's
 * other part become engine calls in onReceiveMessage. onDestroy undoes onCreate, turning the
 * observer off before the engine is reset.
 */
package com.tencent.qqpimsecure.plugin.urlblocking.background;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Browser;

import java.net.MalformedURLException;
import java.net.URL;

import meri.pluginsdk.PluginBase;
import meri.pluginsdk.PluginContext;

import plugin.common.PluginHelper;

import tcs.ContentResolverProxy;

/**
 * 网址拦截后台部分: watches the browser's bookmarks and has the engine check each new one.
 */
public class PiUrlBlockingUD extends PluginBase implements BookmarkObserver.BookmarkChangeListener {

    public String TAG = "PiUrlBlockingUD";

    /**
     * Null until onCreate runs, so getApplicationContext must not be called earlier.
     */
    protected static PiUrlBlockingUD instance;

    private ContentResolverProxy mResolver;
    private UrlBlockingEngine mEngine;
    private UsagePrefs mUsagePrefs;
    private BookmarkObserver mObserver;
    /**
     * Id of the last bookmark handed to the engine; -1 lets the first bookmark seen through.
     */
    private int mLastBookmarkId = -1;

    public static PiUrlBlockingUD getInstance() {
        return instance;
    }

    public static Context getApplicationContext() {
        return instance.getPluginContext().getApplicationContext();
    }

    @Override
    public void onCreate(PluginContext pluginContext) {
        super.onCreate(pluginContext);
        instance = this;
        PluginHelper.getInstance().init(pluginContext);
        Context context = pluginContext.getApplicationContext();
        mResolver = new ContentResolverProxy(context);
        mEngine = new UrlBlockingEngine(context, mResolver);
        mUsagePrefs = new UsagePrefs(context, pluginContext);
        mObserver = new BookmarkObserver(context, this);
        // Registered last, once every field that onBookmarksChanged reads is set.
        mObserver.register();
    }

    @Override
    public void onDestroy() throws Exception {
        // The observer goes off before the engine is reset, so no later change reaches the engine.
        mObserver.unregister();
        mEngine.reset();
        super.onDestroy();
    }

    /**
     * The warning dialog's buttons.
     */
    @Override
    public void onReceiveMessage(Bundle data, Bundle result) {
        switch (data.getInt("todo")) {
            case 14745603:
                mEngine.cancelPending();
                break;
            case 14745604:
                mEngine.redirectToBrowser();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the newest bookmark to the engine once; a malformed URL is skipped.
     */
    @Override
    public void onBookmarksChanged() {
        // Only rows flagged as bookmarks, newest _id first, and only the first row is read, so if
        // several were added between notifications only the newest is checked.
        Cursor cursor = mResolver.query(Browser.BOOKMARKS_URI,
                new String[] {Browser.BookmarkColumns._ID, Browser.BookmarkColumns.URL},
                Browser.BookmarkColumns.BOOKMARK + " = ?", new String[] {"1"},
                Browser.BookmarkColumns._ID + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            // An empty result or an id not above the last one ends here; e.g. with 6 as the last
            // id, deleting bookmark 6 leaves 5 as the newest, and that change is ignored.
            if (!cursor.moveToFirst() || cursor.getInt(0) <= mLastBookmarkId) {
                return;
            }
            // Recorded before the URL is parsed, so a malformed URL is not retried on the next
            // change.
            mLastBookmarkId = cursor.getInt(0);
            mEngine.checkUrl(new URL(cursor.getString(1)), mLastBookmarkId, false);
            // Reached only when checkUrl returned normally; a malformed URL skips it.
            mUsagePrefs.setUsedToday(true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            // Also runs on the early returns, so the cursor is always closed.
            cursor.close();
        }
    }
}
