// Stand-in for the host app's plugin SDK, which no registry serves: how the host may unload a plugin.
package meri.pluginsdk;

public class PiUnloadState {

    public final int state;

    public PiUnloadState(int state) {
        this.state = state;
    }
}
