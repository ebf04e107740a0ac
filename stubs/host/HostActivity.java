// Stand-in for the security app's activity that shows a plugin's view, which is not in this
// repository; it tells the view of its pause and key events.
package host;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import uilib.components.DesktopBaseView;

public class HostActivity extends Activity {

    public static final String EXTRA_VIEW_ID = "view_id";
    public static final String EXTRA_BUNDLE = "bundle";

    private DesktopBaseView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = PluginHost.current.foreground.createView(getIntent().getIntExtra(EXTRA_VIEW_ID, 0),
                getIntent().getBundleExtra(EXTRA_BUNDLE), this);
        if (mView == null) {
            finish();
            return;
        }
        setContentView(mView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mView != null) {
            mView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mView != null && mView.isFinishOnHide()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mView != null && mView.onKey(mView, keyCode, event)) || super.onKeyDown(keyCode, event);
    }
}
