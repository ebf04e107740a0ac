/*
 * A Robolectric test used as a demo: it reads the system properties risky, switch7, bookmarks and
 * click, loads the plugin into PluginHost with a fake browser package installed, bookmarks each
 * URL and prints every browser start and warning dialog that follows, then optionally clicks a
 * dialog button and prints the outcome. The static helpers are shared with UrlBlockingPluginTest:
 * load sets up a host, bookmark inserts a row and waits for the checks, startedActivities drains
 * the recorded activity starts and show builds the activity that displays a plugin view.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Browser;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.urlblocking.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Loads the plugin into the host stand-in, bookmarks -Dbookmarks (risky hosts -Drisky, switch 7
 * -Dswitch7=on|off), prints what a user sees and clicks -Dclick=positive|negative.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    /** Loads the plugin with the browser installed. */
    static PluginHost load(Map<String, Integer> riskyHosts) {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        // A package named com.android.browser must be installed for the redirect to the browser;
        // without it the plugin shows only the warning and keeps the bookmark.
        shadowOf(app().getPackageManager()).installPackage(browser);
        PluginHost host = new PluginHost(app(), riskyHosts);
        host.load();
        return host;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bookmarks the URL as the browser would, then lets the checks run. */
    static void bookmark(PluginHost host, String url) throws Exception {
        ContentValues values = new ContentValues();
        values.put(Browser.BookmarkColumns.URL, url);
        values.put(Browser.BookmarkColumns.TITLE, url);
        values.put(Browser.BookmarkColumns.BOOKMARK, 1);
        values.put(Browser.BookmarkColumns.CREATED, System.currentTimeMillis());
        app().getContentResolver().insert(Browser.BOOKMARKS_URI, values);
        // Three steps in order: idle(0) runs the observer callback on the main looper, the empty
        // task returns only after whatever the plugin queued before it on the single-threaded
        // pool, and idle(200) runs work posted back to the main looper within 200 ms, such as
        // activity starts and toasts.
        idle(0);
        host.pool.submit(() -> { }).get();
        idle(200);
    }

    static void idle(long millis) {
        // Advances Robolectric's main looper clock by millis, running every task due by then;
        // tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> bookmarks() {
        List<String> urls = new ArrayList<>();
        // No selection, so every row counts, whatever its bookmark flag.
        try (Cursor cursor = app().getContentResolver().query(Browser.BOOKMARKS_URI,
                new String[] {Browser.BookmarkColumns.URL}, null, null, null)) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        }
        return urls;
    }

    /** The activities started since the last call: the browser's, and the host's with a plugin view. */
    static List<Intent> startedActivities() {
        List<Intent> intents = new ArrayList<>();
        // Robolectric returns the latest start first, so inserting each at index 0 leaves the list
        // oldest first; the starts are consumed, so the next call sees only newer ones.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    static HostActivity show(Intent intent) {
        // setup runs create, start and resume, so HostActivity has already asked the foreground
        // part for its view.
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    static String text(HostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        Map<String, Integer> riskyHosts = new HashMap<>();
        // Each pair is host=riskType; e.g. "a.example=1,b.example=13" gives two entries, and a
        // pair without '=' throws.
        for (String pair : System.getProperty("risky", "phishing.example=1").split(",")) {
            riskyHosts.put(pair.split("=")[0], Integer.valueOf(pair.split("=")[1]));
        }
        PluginHost host = load(riskyHosts);
        // Set either way, so switch 7 is always defined for the plugin; it is on only for
        // -Dswitch7=on.
        host.functionSwitch.setSwitch(7, "on".equals(System.getProperty("switch7", "off")));
        HostActivity dialog = null;
        for (String url : System.getProperty("bookmarks", "http://safe.example/,http://phishing.example/login").split(",")) {
            System.out.println("bookmarked " + url);
            bookmark(host, url);
            // The latest warning dialog shown is kept for the click.
            dialog = print(dialog);
        }
        System.out.println("toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        System.out.println("bookmarks left: " + bookmarks());
        String click = System.getProperty("click", "");
        // A click needs both a dialog and a non-empty click value; any value but positive presses
        // button2.
        if (dialog != null && !click.isEmpty()) {
            int button = click.equals("positive") ? android.R.id.button1 : android.R.id.button2;
            System.out.println("clicked " + click + ": " + text(dialog, button));
            dialog.findViewById(button).performClick();
            if (button == android.R.id.button1) {
                // After the positive button the dialog's URL is bookmarked again, to show how the
                // plugin now treats it.
                System.out.println("bookmarked again " + text(dialog, R.id.b));
                bookmark(host, text(dialog, R.id.b));
            }
            // Gives work posted after the click, up to 500 ms later, time to run before the starts
            // are printed.
            idle(500);
            // Prints only the starts since the click; the returned dialog is not needed.
            print(null);
            System.out.println("dialog closed: " + dialog.isFinishing());
            System.out.println("bookmarks left: " + bookmarks());
        }
        // PluginHost logs under this tag when the plugin asks for another plugin's view.
        ShadowLog.getLogsForTag(PluginHost.TAG).forEach(log -> System.out.println("host: " + log.msg));
    }

    private static HostActivity print(HostActivity dialog) {
        // Intents not for HostActivity are browser starts, whose URL is in the query extra.
        for (Intent intent : startedActivities()) {
            if (intent.getComponent().getClassName().equals(HostActivity.class.getName())) {
                dialog = show(intent);
                System.out.println("warning dialog: " + text(dialog, android.R.id.title) + " | " + text(dialog, R.id.a)
                        + " | " + text(dialog, R.id.b) + " | [" + text(dialog, android.R.id.button1) + "] ["
                        + text(dialog, android.R.id.button2) + "]");
            } else {
                System.out.println("browser opened: " + intent.getStringExtra("query"));
            }
        }
        return dialog;
    }
}
