/*
 * Decides what happens to a bookmarked URL. checkUrl shows a throttled notice, then does one of
 * two things: it starts a PendingCheck for a new URL whose host has no visit in the last three
 * minutes, or it deletes the bookmark again when an existing check has already blocked that URL.
 * Each PendingCheck queries the URL check service on a pool thread. Back on the main thread, it
 * either drops itself or opens a local redirect page, deletes the bookmark, publishes risk texts
 * and becomes activeCheck. cancelPending and redirectToBrowser then act on activeCheck.
 * pendingChecks is shared across threads under its own monitor.
 */
package com.tencent.qqpimsecure.plugin.urlblocking.background;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.urlblocking.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import meri.service.urlcheck.UrlCheckResult;
import meri.service.urlcheck.UrlCheckService;

import tcs.ContentResolverProxy;
import tcs.PackageEntry;
import tcs.PackageService;
import tcs.StatsReporter;
import tcs.ThreadPoolService;

import plugin.common.PluginHelper;

import uilib.components.ToastHelper;

public final class UrlBlockingEngine {

    /**
     * One check per bookmark. MSG_SHOW_RESULT shows the result, MSG_CLOSE removes the entry from
     * pendingChecks.
     */
    public class PendingCheck {

        /**
         * Stays -1 until checkUrl assigns the bookmark row id. removePending matches list entries
         * by this id, and the bookmark row is deleted with it.
         */
        public int           bookmarkId;
        private UrlCheckResult checkResult;
        /**
         * Set by blockAndScheduleClose. Once true, removePending deletes the bookmark, and while
         * the entry is still listed, checkUrl deletes any new bookmark with the same URL.
         */
        private boolean      blocked;
        private final int    MSG_SHOW_RESULT = 1;
        private final int    MSG_CLOSE = 2;
        /**
         * Bound to the main looper, so handleResult and removePending run on the UI thread
         * whichever thread posts the message.
         */
        private Handler      mHandler;
        public URL           url;

        public PendingCheck() {
            this.bookmarkId = -1;
            this.blocked = false;
            this.mHandler = new Handler(PiUrlBlockingUD.getApplicationContext().getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    switch(message.what) {
                        case MSG_SHOW_RESULT: {
                            PendingCheck.this.handleResult();
                            break;
                        }
                        case MSG_CLOSE: {
                            PendingCheck.this.removePending();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }

        public boolean isBlocked() {
            return this.blocked;
        }

        public void clear() {
            // Drops every queued MSG_SHOW_RESULT and MSG_CLOSE for this check, so neither a late
            // result nor the close timer runs for it afterwards.
            this.mHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Marks the host as just visited, so isHostStale returns false for it and checkUrl starts
         * no new check on that host for the next 180 s.
         */
        public void recordHostTime() {
            long now = System.currentTimeMillis();
            String host = this.url.getHost();
            if(host != null) {
                UrlBlockingEngine.this.lastVisitTimes.put(host, now);
            }
        }

        /**
         * For the 500 ms before MSG_CLOSE fires, the entry stays in pendingChecks with blocked
         * set, so checkUrl for the same URL deletes its bookmark at once.
         */
        public void blockAndScheduleClose() {
            this.blocked = true;
            Message message = this.mHandler.obtainMessage(this.MSG_CLOSE);
            this.mHandler.sendMessageDelayed(message, 500);
        }

        public void openInBrowser() {
            Message message = this.mHandler.obtainMessage(this.MSG_CLOSE);
            this.mHandler.sendMessageDelayed(message, 500);
            // The close is queued before the component lookup, so the entry leaves pendingChecks
            // even when no known browser is installed and nothing opens.
            ComponentName component = UrlBlockingEngine.this.getComponentName();
            if(component == null) {
                return;
            }

            long now = System.currentTimeMillis();
            String host = this.url.getHost();
            if(host != null) {
                UrlBlockingEngine.this.lastVisitTimes.put(host, now);
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, this.url.toString());
            intent.setComponent(component);
            // The URL is handed to the chosen browser activity as the search query. The flags
            // reuse an existing instance of that activity and keep the launch out of recents.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Asks the browser not to open a new tab for this URL.
            intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, false);
            UrlBlockingEngine.this.mContext.startActivity(intent);
        }

        public void checkAsync() {
            // Drop the pending entry if no result arrives in time
            Message message = this.mHandler.obtainMessage(this.MSG_CLOSE);
            // Queued before the null check, so an entry without a URL is also removed after 5 s.
            this.mHandler.sendMessageDelayed(message, 5000);
            if(this.url == null) {
                return;
            }

            ((ThreadPoolService)PiUrlBlockingUD.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
                @Override
                public void run() {
                    // If the service, URL or handler is missing, no MSG_SHOW_RESULT is sent, and
                    // only the 5 s timeout removes the entry.
                    if(UrlBlockingEngine.this.urlCheckService != null && PendingCheck.this.url != null && PendingCheck.this.mHandler != null) {
                        // Runs on a pool thread; the result is handed back to the main thread as
                        // MSG_SHOW_RESULT after 100 ms.
                        PendingCheck.this.checkResult = UrlBlockingEngine.this.urlCheckService.checkUrl(PendingCheck.this.url.toString());
                        Message resultMessage = PendingCheck.this.mHandler.obtainMessage(PendingCheck.this.MSG_SHOW_RESULT);
                        PendingCheck.this.mHandler.sendMessageDelayed(resultMessage, 100);
                    }
                }
            }, null);
        }

        /**
         * Matches entries by bookmarkId and removes only the first match. A second call finds
         * nothing and leaves the list unchanged.
         */
        private void removePending() {
            synchronized(UrlBlockingEngine.this.pendingChecks) {
                Iterator<PendingCheck> iterator = UrlBlockingEngine.this.pendingChecks.listIterator();
                while(iterator.hasNext()) {
                    if(iterator.next().bookmarkId != this.bookmarkId) {
                        continue;
                    }

                    iterator.remove();
                    break;
                }
            }

            // Only a blocked check deletes its bookmark row here; an unblocked one just leaves the
            // list.
            if(!this.blocked) {
                return;
            }

            UrlBlockingEngine.this.resolver.delete(Browser.BOOKMARKS_URI, "_id=" + this.bookmarkId, null);
        }

        private void handleResult() {
            String[] levelTexts = new String[2];
            // An error code, or a result of 0 or Integer.MAX_VALUE, means nothing to act on: the
            // entry is dropped and no page or message is shown.
            if(this.checkResult.errorCode != 0
                    || this.checkResult.result == 0 || this.checkResult.result == Integer.MAX_VALUE) {
                this.removePending();
                return;
            }

            // levelTexts[0] receives the level text and levelTexts[1] the type text; both stay
            // null for unmapped risk types.
            this.setLevelText(this.checkResult.riskType, levelTexts);
            // The redirect page opens and the bookmark is deleted for every acted-on result,
            // before the texts are checked. Risk types 13 to 17 leave the texts null, so the entry
            // is then just removed with no message.
            this.openRedirectPage();
            if(levelTexts[0] == null || levelTexts[1] == null) {
                this.removePending();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("current_level", levelTexts[0]);
                bundle.putString("current_type", levelTexts[1]);
                bundle.putString("current_url", this.url.toString());
                // The bundle carries the level, type and URL. This check becomes activeCheck, so a
                // later cancelPending or redirectToBrowser acts on it.
                PiUrlBlockingUD.getInstance().sendMessage(14745601, bundle);
                UrlBlockingEngine.this.activeCheck = this;
                // The stat key joins the fixed prefix and the risk type; for example, risk type 4
                // gives "225_4".
                String statKey = "225_" + this.checkResult.riskType;
                ArrayList<String> statList = new ArrayList<>();
                statList.add(statKey);
                StatsReporter.report(PiUrlBlockingUD.getInstance().getPluginContext(), 261686, statList, 4);
            }

            ((ThreadPoolService)PiUrlBlockingUD.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
                @Override
                public void run() {
                    PendingCheck.this.purgeExpiredHosts();
                }
            }, null);
        }

        /**
         * Builds a file URL to redirect.html in the app's files directory from the package name.
         * Each step catches its own exception, so a failed launch still deletes the row. With no
         * browser found, it returns early and the bookmark is not deleted here.
         */
        public void openRedirectPage() {
            ComponentName component = UrlBlockingEngine.this.getComponentName();
            if(component == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, "file:///data/data/" + UrlBlockingEngine.this.mContext.getPackageName() + "/files/redirect.html");
            intent.setComponent(component);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, false);
            try {
                UrlBlockingEngine.this.mContext.startActivity(intent);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            try {
                UrlBlockingEngine.this.resolver.delete(Browser.BOOKMARKS_URI, "_id=" + this.bookmarkId, null);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Hosts are collected first and removed afterwards, because removing from the map while
         * iterating its entry set would throw ConcurrentModificationException.
         */
        private void purgeExpiredHosts() {
            long now = System.currentTimeMillis();
            ArrayList<String> expiredHosts = new ArrayList<>();
            synchronized(UrlBlockingEngine.this.lastVisitTimes) {
                for(Map.Entry<String, Long> entry : UrlBlockingEngine.this.lastVisitTimes.entrySet()) {
                    if(!UrlBlockingEngine.this.isExpired(entry.getValue().longValue(), now)) {
                        continue;
                    }

                    expiredHosts.add(entry.getKey());
                }
            }

            Iterator<String> iterator = expiredHosts.iterator();
            while(iterator.hasNext()) {
                String host = iterator.next();
                UrlBlockingEngine.this.lastVisitTimes.remove(host);
            }
        }

        /**
         * Fills both slots only for risk types 1 to 12, 18 and 19. Types 13 to 17 and any other
         * value leave both slots null, which handleResult treats as nothing to show.
         */
        private void setLevelText(int riskType, String[] texts) {
            switch(riskType) {
                case 1: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.c);
                    texts[1] = PluginHelper.getInstance().getString(R.string.f);
                    return;
                }
                case 2: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.d);
                    texts[1] = PluginHelper.getInstance().getString(R.string.g);
                    return;
                }
                case 3: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.c);
                    texts[1] = PluginHelper.getInstance().getString(R.string.j);
                    return;
                }
                case 4: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.n);
                    return;
                }
                case 5: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.d);
                    texts[1] = PluginHelper.getInstance().getString(R.string.o);
                    return;
                }
                case 6: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.c);
                    texts[1] = PluginHelper.getInstance().getString(R.string.s);
                    return;
                }
                case 7: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.r);
                    return;
                }
                case 8: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.h);
                    return;
                }
                case 9: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.i);
                    return;
                }
                case 10: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.m);
                    return;
                }
                case 11: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.l);
                    return;
                }
                case 12: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.k);
                    return;
                }
                case 13:
                case 14:
                case 15:
                case 16:
                case 17: {
                    return;
                }
                case 18: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.p);
                    return;
                }
                case 19: {
                    texts[0] = PluginHelper.getInstance().getString(R.string.e);
                    texts[1] = PluginHelper.getInstance().getString(R.string.q);
                    return;
                }
            }
        }
    }

    /**
     * Set by handleResult to the latest check that published risk texts; only reset clears it.
     */
    public PendingCheck activeCheck;
    private ContentResolverProxy    resolver;
    private Context           mContext;
    /**
     * 0 means no notice has been shown yet, so the first checkUrl shows it at once.
     */
    private long              lastNotifyTime;
    private UrlCheckService urlCheckService;
    /**
     * Host to the last visit time in milliseconds. Synchronized, as purgeExpiredHosts runs on a
     * pool thread; iterate it under its own monitor.
     */
    private Map<String, Long> lastVisitTimes;
    /**
     * Checks started and not yet closed; every access is synchronized on the list itself.
     */
    private ArrayList<PendingCheck> pendingChecks;
    private String TAG = "UrlBlockingEngine";

    public UrlBlockingEngine(Context context, ContentResolverProxy resolverProxy) {
        this.pendingChecks = new ArrayList<>();
        this.mContext = context;
        this.urlCheckService = (UrlCheckService)PiUrlBlockingUD.getInstance().getPluginContext().getService(37);
        this.lastVisitTimes = Collections.synchronizedMap(new HashMap<>());
        this.lastNotifyTime = 0;
        this.resolver = resolverProxy;
    }

    /**
     * A host with no recorded visit counts as stale, so a host seen for the first time is always
     * checked.
     */
    private boolean isHostStale(String host) {
        Long lastVisit = this.lastVisitTimes.get(host);
        if(lastVisit == null) {
            return true;
        }

        long now = System.currentTimeMillis();
        return this.isExpired(lastVisit.longValue(), now);
    }

    private boolean isExpired(long recordedTime, long now) {
        // Expiry needs strictly more than 180000 ms (three minutes). For example, a visit exactly
        // 180000 ms ago is still fresh.
        return now - recordedTime > 180000;
    }

    public void checkUrl(URL url, int bookmarkId, boolean bookmarkLonguserClick) {
        if(url == null) {
            return;
        }

        // Show the protection notice at most once every 90 minutes
        long now = System.currentTimeMillis();
        if(this.lastNotifyTime == 0 || now - this.lastNotifyTime > 5400000) {
            this.lastNotifyTime = now;
            ToastHelper.showToast(this.mContext, PluginHelper.getInstance().getString(R.string.t));
        }

        // Lookup is by the full URL string. A new check starts only when no check exists for that
        // exact URL and the host is stale, so a recently opened host is left alone.
        PendingCheck check = this.findPending(url.toString());
        if(check == null && this.isHostStale(url.getHost())) {
            PendingCheck newCheck = new PendingCheck();
            newCheck.bookmarkId = bookmarkId;
            newCheck.url = url;
            this.addPending(newCheck);
        }

        // A blocked existing check causes this bookmark to be deleted by the id passed in, not by
        // the check's own bookmarkId.
        if(check != null && check.isBlocked()) {
            this.resolver.delete(Browser.BOOKMARKS_URI, "_id=" + bookmarkId, null);
        }
    }

    /**
     * The entry is listed before the check starts, so findPending already sees it while the
     * service call runs.
     */
    private void addPending(PendingCheck pendingCheck) {
        synchronized(this.pendingChecks) {
            this.pendingChecks.add(pendingCheck);
        }

        pendingCheck.checkAsync();
    }

    private PendingCheck findPending(String urlString) {
        synchronized(this.pendingChecks) {
            for(Iterator<PendingCheck> iterator = this.pendingChecks.iterator(); iterator.hasNext(); ) {
                PendingCheck pendingCheck = iterator.next();
                if(!TextUtils.equals(pendingCheck.url.toString(), urlString)) {
                    continue;
                }

                return pendingCheck;
            }
        }

        return null;
    }

    /**
     * Only activeCheck has its queued messages cancelled; queued messages of other checks still
     * run when due.
     */
    public void reset() {
        synchronized(this.pendingChecks) {
            this.pendingChecks.clear();
        }

        if(this.lastVisitTimes != null) {
            this.lastVisitTimes.clear();
        }

        if(this.activeCheck != null) {
            this.activeCheck.clear();
            this.activeCheck = null;
        }
    }

    /**
     * Does nothing until handleResult has set activeCheck.
     */
    public void cancelPending() {
        if(this.activeCheck == null) {
            return;
        }

        this.activeCheck.blockAndScheduleClose();
    }

    /**
     * Records the host visit before reopening the real URL, so checkUrl skips that host for the
     * next 180 s.
     */
    public void redirectToBrowser() {
        if(this.activeCheck == null) {
            return;
        }

        this.activeCheck.recordHostTime();
        this.activeCheck.openInBrowser();
    }

    /**
     * Tries three browser packages in a fixed order and pairs the first installed one with its
     * activity class. It returns null when none is found, and then both browser launches do
     * nothing.
     */
    private ComponentName getComponentName() {
        String activityName = "com.android.browser.BrowserActivity";
        PackageService packageService = (PackageService)PiUrlBlockingUD.getInstance().getPluginContext().getService(12);
        PackageEntry packageEntry = packageService.getPackageInfo("com.google.android.browser", 2);
        if(packageEntry == null) {
            packageEntry = packageService.getPackageInfo("com.android.browser", 2);
            activityName = "com.android.browser.BrowserActivity";
        }

        if(packageEntry == null) {
            packageEntry = packageService.getPackageInfo("com.amazon.cloud9", 2);
            activityName = "com.amazon.cloud9.BrowserActivity";
        }

        if(packageEntry != null) {
            return new ComponentName(packageEntry.getPackageName(), activityName);
        }

        return null;
    }
}
