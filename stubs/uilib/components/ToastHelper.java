// Stand-in for the host app's UI library, which no registry serves.
package uilib.components;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short-duration toast.
 */
public class ToastHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
