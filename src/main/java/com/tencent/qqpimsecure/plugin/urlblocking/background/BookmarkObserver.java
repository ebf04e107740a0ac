/*
 * Watches the browser bookmarks provider and passes changes to one listener callback. register and
 * unregister are guarded by a flag, so repeated calls neither add the observer twice nor remove
 * one that was never added.
 */
package com.tencent.qqpimsecure.plugin.urlblocking.background;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Browser;

public final class BookmarkObserver extends ContentObserver {

    private BookmarkChangeListener listener;
    private Context mContext;
    private boolean registered;
    public  String  TAG = "BrowserMonitor";

    public BookmarkObserver(Context context, BookmarkChangeListener changeListener) {
        // The handler is built on the main looper, so onChange, and with it the listener, runs on
        // the UI thread.
        super(new Handler(context.getMainLooper()));
        this.mContext = context;
        this.listener = changeListener;
    }

    public void unregister() {
        if(this.registered) {
            this.registered = false;
            this.mContext.getContentResolver().unregisterContentObserver(this);
        }
    }

    public void register() {
        if(this.mContext != null && !this.registered) {
            this.registered = true;
            this.mContext.getContentResolver().registerContentObserver(Browser.BOOKMARKS_URI, true, this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Changes marked as caused by this observer itself are ignored, as is any change while no
        // listener is set.
        if(!selfChange && this.listener != null) {
            this.listener.onBookmarksChanged();
        }
    }

    public interface BookmarkChangeListener {
        void onBookmarksChanged();
    }

}
