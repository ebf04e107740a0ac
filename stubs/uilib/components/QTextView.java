// Stand-in for the host app's UI library, which no registry serves: a TextView with named styles.
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applying a style changes nothing but the text color.
 */
public class QTextView extends TextView {

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Styles named "..._white" are white text for dark backgrounds; the others are black.
     */
    public void setTextStyleByName(String name) {
        setTextColor(name.endsWith("_white") ? Color.WHITE : Color.BLACK);
    }
}
