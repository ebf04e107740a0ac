// Stand-in for the host app's SDK, which no registry serves: content access on the ContentResolver.
package tcs;

import android.content.Context;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ContentResolverProxy {

    private final ContentResolver mResolver;

    public ContentResolverProxy(Context context) {
        mResolver = context.getContentResolver();
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int delete(Uri uri, String where, String[] selectionArgs) {
        return mResolver.delete(uri, where, selectionArgs);
    }
}
