// Stand-in for the host app's SDK, which no registry serves: an installed package.
package tcs;

import android.content.pm.PackageInfo;

public class PackageEntry {

    private final PackageInfo mInfo;

    public PackageEntry(PackageInfo info) {
        mInfo = info;
    }

    public String getPackageName() {
        return mInfo.packageName;
    }
}
