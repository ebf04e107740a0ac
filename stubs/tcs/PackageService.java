// Stand-in for the host app's package service (id 12), which no registry serves: looks packages up
// on the PackageManager.
package tcs;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageService {

    private final PackageManager mPackageManager;

    public PackageService(Context context) {
        mPackageManager = context.getPackageManager();
    }

    /**
     * The entry, or null when the package is not installed; the flags are the host's own.
     */
    public PackageEntry getPackageInfo(String packageName, int flags) {
        try {
            return new PackageEntry(mPackageManager.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
