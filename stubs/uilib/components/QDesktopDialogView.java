// Stand-in for the host app's UI library, which no registry serves: a dialog with a title, a content
// view and a positive and a negative button (android.R.id.title, button1, button2).
package uilib.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stacks title, content frame, then positive and negative buttons vertically; the buttons show
 * without text or listener until their setters run, and setContentView replaces earlier content.
 */
public class QDesktopDialogView extends DesktopBaseView {

    private final TextView mTitle;
    private final FrameLayout mContent;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public QDesktopDialogView(Bundle bundle, Activity activity) {
        super(bundle, activity);
        setBackgroundColor(0xFF263238);
        mTitle = new TextView(activity);
        mTitle.setId(android.R.id.title);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(20);
        mTitle.setPadding(24, 24, 24, 24);
        addView(mTitle);
        mContent = new FrameLayout(activity);
        addView(mContent);
        mPositiveButton = addButton(android.R.id.button1, 0xFF2E7D32);
        mNegativeButton = addButton(android.R.id.button2, 0xFF757575);
    }

    private Button addButton(int id, int color) {
        Button button = new Button(mActivity);
        button.setId(id);
        button.setBackgroundColor(color);
        button.setTextColor(Color.WHITE);
        addView(button);
        return button;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContentView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /**
     * Level 1, the most dangerous, gives a red title bar; other levels an orange one.
     */
    public void setCurrentLevel(int level) {
        mTitle.setBackgroundColor(level == 1 ? 0xFFC62828 : 0xFFEF6C00);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
    }
}
