package com.tencent.qqpimsecure.plugin.urlblocking.fg;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.qqpimsecure.plugin.urlblocking.R;

import meri.pluginsdk.PluginIntent;

import plugin.common.PluginHelper;

import tcs.FunctionSwitch;

import uilib.components.QDesktopDialogView;
import uilib.components.QTextView;

public class WebsiteTipsDialogView extends QDesktopDialogView {

    private String TAG = "WebsiteTipsDialogView";

    public WebsiteTipsDialogView(final Bundle bundle, Activity activity) {
        super(bundle, activity);
        String level = bundle.getString("current_level");
        String type = bundle.getString("current_type");
        String url = bundle.getString("current_url");

        // Missing bundle keys yield null strings, which bindContent uses as they are.
        bindContent(level, type, url);
    }

    /**
     * Returning false keeps the activity alive when the dialog hides; the buttons and onPause
     * finish it themselves.
     */
    public boolean isFinishOnHide() {
        return false;
    }

    private void bindContent(String level, String type, String url) {
        View contentView = PluginHelper.getInstance().inflate(mActivity, R.layout.a, null);
        // If inflation returns null, nothing is set: no content, title or buttons.
        if (contentView != null) {
            setContentView(contentView);

            setTitle(PluginHelper.getInstance().getString(R.string.a));

            QTextView messageTv = (QTextView) contentView.findViewById(R.id.a);
            messageTv.setTextStyleByName("d_white");

            QTextView urlTv = (QTextView) contentView.findViewById(R.id.b);
            urlTv.setTextStyleByName("d_white");

            //网址危险级别
            setCurrentLevel(1);

            urlTv.setText(url);
            // Only when the level equals this string is the formatted message parsed as HTML;
            // otherwise it is shown as plain text.
            if (TextUtils.equals(level, PluginHelper.getInstance().getString(R.string.c))) {
                messageTv.setText(Html.fromHtml(
                        String.format(PluginHelper.getInstance().getString(R.string.b), type)));
            } else {
                messageTv.setText(String.format(PluginHelper.getInstance().getString(R.string.b), type));
            }

            setPositiveButton(PluginHelper.getInstance().getString(R.string.u), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("todo", 14745603);
                    PiUrlBlocking.getInstance().sendMessage(bundle, null);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });

            // Read once here only to choose the negative button label; the click handler reads the
            // switch again, so a change made in between takes effect there.
            boolean switchStatus = isFeatureEnabled();

            setNegativeButton(switchStatus ? PluginHelper.getInstance().getString(R.string.w)
                    : PluginHelper.getInstance().getString(R.string.v), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("todo", 14745604);
                    PiUrlBlocking.getInstance().sendMessage(bundle, null);
                    if (mActivity != null) {
                        mActivity.finish();
                    }

                    // The switch is checked again after the activity is finished; the plugin view
                    // opens only when the feature is both available and on.
                    if (isFeatureEnabled()) {
                        PluginIntent intent = new PluginIntent(8716289);
                        PiUrlBlocking.getInstance().startPluginView(intent, false);
                    }
                }
            });
        }
    }

    public void onPause() {
        // 界面暂停时关闭页面
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so it cannot dismiss the dialog; every other
            // key is passed on.
            return true;
        }
        return false;
    }

    /**
     * 网址拦截功能是否开启
     */
    private boolean isFeatureEnabled() {
        FunctionSwitch functionSwitch = (FunctionSwitch) PiUrlBlocking.getInstance().getPluginContext().getService(39);
        // Both checks on switch 7 must pass; a switch that is available but off counts as
        // disabled.
        return functionSwitch.isSwitchAvailable(7) && functionSwitch.isSwitchOn(7);
    }
}
