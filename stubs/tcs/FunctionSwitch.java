// Stand-in for the host app's feature switches (service id 39), which no registry serves; the host
// sets them.
package tcs;

import java.util.HashMap;
import java.util.Map;

public class FunctionSwitch {

    private final Map<Integer, Boolean> mSwitches = new HashMap<>();

    public void setSwitch(int id, boolean on) {
        mSwitches.put(id, on);
    }

    public boolean isSwitchAvailable(int id) {
        return mSwitches.containsKey(id);
    }

    public boolean isSwitchOn(int id) {
        return Boolean.TRUE.equals(mSwitches.get(id));
    }
}
