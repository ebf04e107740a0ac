// Stand-in for the host app's UI library, which no registry serves: a view that the host shows in
// its own activity and tells of that activity's events.
package uilib.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout keeping its activity; hooks report finish-on-hide and unhandled keys.
 */
public class DesktopBaseView extends LinearLayout {

    protected Activity mActivity;

    public DesktopBaseView(Bundle bundle, Activity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(VERTICAL);
    }

    /**
     * Whether the host finishes the activity when it is hidden.
     */
    public boolean isFinishOnHide() {
        return true;
    }

    public void onPause() {
    }

    /**
     * True when the view has handled the key.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
