/*
 * Robolectric tests of the whole plugin running in PluginHost, each with a fresh host whose risk
 * table has risky.example as type 1 and quiet.example as type 13. Each test bookmarks URLs through
 * the shared PluginHostExample helpers and checks what followed: activities started, bookmarks
 * left, toasts, log lines, and the texts and behaviour of the warning view. Because
 * startedActivities and views consume the recorded starts, each assertion on them covers only what
 * happened since the previous call.
 */
package host;

import static host.PluginHostExample.app;
import static host.PluginHostExample.bookmark;
import static host.PluginHostExample.bookmarks;
import static host.PluginHostExample.idle;
import static host.PluginHostExample.show;
import static host.PluginHostExample.startedActivities;
import static host.PluginHostExample.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Browser;
import android.view.KeyEvent;

import com.tencent.qqpimsecure.plugin.urlblocking.R;
import com.tencent.qqpimsecure.plugin.urlblocking.background.BookmarkObserver;
import com.tencent.qqpimsecure.plugin.urlblocking.background.UsagePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import plugin.common.PluginHelper;

import tcs.StatsReporter;

@RunWith(RobolectricTestRunner.class)
public class UrlBlockingPluginTest {

    /**
     * Its host is type 1 in the risk table.
     */
    private static final String RISKY = "http://risky.example/a";

    private PluginHost host;

    @Before
    public void load() {
        // Runs before every test, so each test has its own host and a freshly loaded plugin.
        host = PluginHostExample.load(Map.of("risky.example", 1, "quiet.example", 13));
    }

    private static String string(int id) {
        return app().getString(id);
    }

    /** The host activities asked for since the last call, each with a plugin view. */
    private static List<Intent> views() {
        List<Intent> views = new ArrayList<>();
        for (Intent intent : startedActivities()) {
            if (intent.getComponent().getClassName().equals(HostActivity.class.getName())) {
                views.add(intent);
            }
        }
        return views;
    }

    @Test
    public void loadingWatchesBookmarksUntilDestroyed() throws Exception {
        // The first risky bookmark proves the observer is live; after the background part is
        // destroyed, a second one starts nothing and is left in place.
        bookmark(host, RISKY);
        assertEquals(1, views().size());
        host.background.onDestroy();
        bookmark(host, "http://risky.example/b");
        assertTrue(startedActivities().isEmpty());
        assertEquals(List.of("http://risky.example/b"), bookmarks());
        // Destroying the foreground part must drop the shared PluginHelper, so getInstance then
        // returns a new object.
        PluginHelper helper = PluginHelper.getInstance();
        host.foreground.onDestroy();
        assertNotSame(helper, PluginHelper.getInstance());
    }

    @Test
    public void observerForwardsOtherChangesOnTheMainThreadUntilUnregistered() throws Exception {
        List<Thread> calls = new ArrayList<>();
        // Records the thread of each listener call.
        BookmarkObserver observer = new BookmarkObserver(app(), () -> calls.add(Thread.currentThread()));
        observer.register();
        // A change on a child URI, notified from another thread.
        Thread notifier = new Thread(() -> app().getContentResolver().notifyChange(Browser.BOOKMARKS_URI.buildUpon().appendPath("7").build(), null));
        notifier.start();
        notifier.join();
        // A second change, dispatched straight to the observer as a self change.
        observer.dispatchChange(true, Browser.BOOKMARKS_URI);
        idle(0);
        // The two changes give exactly one call, and it ran on the main thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), calls);
        observer.unregister();
        // After unregister, a change adds no call.
        app().getContentResolver().notifyChange(Browser.BOOKMARKS_URI, null);
        idle(0);
        assertEquals(1, calls.size());
    }

    @Test
    public void riskyBookmarkIsRedirectedDeletedWarnedAndReported() throws Exception {
        bookmark(host, RISKY);
        // Starts come in order: the browser first, with a query ending in the redirect page, then
        // the warning view.
        List<Intent> started = startedActivities();
        assertEquals(2, started.size());
        assertEquals("com.android.browser", started.get(0).getComponent().getPackageName());
        assertTrue(started.get(0).getStringExtra("query").endsWith("/files/redirect.html"));
        assertEquals(14745601, started.get(1).getIntExtra(HostActivity.EXTRA_VIEW_ID, 0));
        Bundle view = started.get(1).getBundleExtra(HostActivity.EXTRA_BUNDLE);
        assertEquals(string(R.string.c), view.getString("current_level"));
        assertEquals(string(R.string.f), view.getString("current_type"));
        assertEquals(RISKY, view.getString("current_url"));
        // The risky bookmark was deleted.
        assertTrue(bookmarks().isEmpty());
        // The first stats line must match this exact string.
        assertEquals("261686 [225_1] 4", ShadowLog.getLogsForTag(StatsReporter.TAG).get(0).msg);
    }

    @Test
    public void safeUrlsAndFailedChecksShowNothing() throws Exception {
        bookmark(host, "http://safe.example/");
        bookmark(host, "http://risky example/");
        assertTrue(startedActivities().isEmpty());
        assertEquals(2, bookmarks().size());
    }

    @Test
    public void riskTypeWithoutTextsRedirectsAndDeletesButShowsNoView() throws Exception {
        // Type 13 still redirects to the browser and deletes the bookmark, but no view is started.
        bookmark(host, "http://quiet.example/");
        List<Intent> started = startedActivities();
        assertEquals(1, started.size());
        assertEquals("com.android.browser", started.get(0).getComponent().getPackageName());
        assertTrue(bookmarks().isEmpty());
    }

    @Test
    public void withoutBrowserTheBookmarkStaysAndTheViewShows() throws Exception {
        // With no browser package, only the warning view starts and the risky bookmark stays.
        shadowOf(app().getPackageManager()).removePackage("com.android.browser");
        bookmark(host, RISKY);
        List<Intent> started = startedActivities();
        assertEquals(1, started.size());
        assertEquals(HostActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(List.of(RISKY), bookmarks());
    }

    @Test
    public void pendingUrlIsCheckedOnceUntilTimeoutAndToastShowsOncePer90Minutes() throws Exception {
        // Two bookmarks of the same URL in a row, then a third after 5 s of clock time, start one
        // view and one toast in all.
        bookmark(host, RISKY);
        bookmark(host, RISKY);
        assertEquals(1, views().size());
        idle(5000);
        bookmark(host, RISKY);
        assertEquals(1, views().size());
        assertEquals(1, ShadowToast.shownToastCount());
        // After 90 minutes even a safe bookmark shows the toast again, with text t.
        idle(90 * 60 * 1000);
        bookmark(host, "http://safe.example/");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string(R.string.t), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogShowsTheWarningSwallowsBackAndClosesOnPause() throws Exception {
        bookmark(host, RISKY);
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, views().get(0)).setup();
        HostActivity dialog = controller.get();
        assertEquals(string(R.string.a), text(dialog, android.R.id.title));
        // The message is string b with the type text f put into it.
        assertEquals(String.format(string(R.string.b), string(R.string.f)), text(dialog, R.id.a));
        assertEquals(RISKY, text(dialog, R.id.b));
        assertEquals(string(R.string.u), text(dialog, android.R.id.button1));
        // Back, pressed down and released, leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());
        // Pausing finishes the activity.
        controller.pause();
        assertTrue(dialog.isFinishing());
        // The foreground part gives no view for this id with an empty bundle, which makes
        // HostActivity finish at once.
        assertNull(host.foreground.createView(14745602, new Bundle(), dialog));
    }

    @Test
    public void closingThePageBlocksTheCheck() throws Exception {
        bookmark(host, RISKY);
        HostActivity dialog = show(views().get(0));
        // button1 closes the dialog, and afterwards the same URL bookmarked again is still
        // deleted.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(dialog.isFinishing());
        bookmark(host, RISKY);
        assertTrue(bookmarks().isEmpty());
    }

    @Test
    public void visitingAnywayOpensTheUrlAndTrustsItsHostFor3Minutes() throws Exception {
        // With switch 7 off, button2 shows text v and opens the URL in the browser within 500 ms.
        host.functionSwitch.setSwitch(7, false);
        bookmark(host, RISKY);
        HostActivity dialog = show(views().get(0));
        assertEquals(string(R.string.v), text(dialog, android.R.id.button2));
        dialog.findViewById(android.R.id.button2).performClick();
        idle(500);
        assertEquals(RISKY, startedActivities().get(0).getStringExtra("query"));
        // Another path on the same host within 3 minutes starts nothing.
        bookmark(host, "http://risky.example/b");
        assertTrue(startedActivities().isEmpty());
        // Once 3 minutes pass, the host gets a warning view again, and no other plugin's view was
        // asked for.
        idle(3 * 60 * 1000);
        bookmark(host, "http://risky.example/c");
        assertEquals(1, views().size());
        assertTrue(ShadowLog.getLogsForTag(PluginHost.TAG).isEmpty());
    }

    @Test
    public void withSwitch7OnVisitingAnywayAsksForThePluginView() throws Exception {
        host.functionSwitch.setSwitch(7, true);
        bookmark(host, RISKY);
        HostActivity dialog = show(views().get(0));
        assertEquals(string(R.string.w), text(dialog, android.R.id.button2));
        dialog.findViewById(android.R.id.button2).performClick();
        assertEquals("plugin view 8716289 asked for", ShadowLog.getLogsForTag(PluginHost.TAG).get(0).msg);
    }

    @Test
    public void checkedBookmarkRecordsDailyUse() throws Exception {
        // A second UsagePrefs on the same plugin context reads the flag the plugin writes; a safe
        // bookmark sets it even though nothing is shown.
        UsagePrefs usage = new UsagePrefs(app(), host.pluginContext);
        assertFalse(usage.isUsedToday());
        bookmark(host, "http://safe.example/");
        assertTrue(usage.isUsedToday());
    }
}
