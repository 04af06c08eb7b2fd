/*
 * Part of the stand-in for the reader device: Robolectric runs the @Resetter methods of its own
 * shadows only, so this plugin runs those of the stand-in's shadows before each test.
 */
package standin.reader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class StandInReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowRfcommDevice.reset();
        ShadowRfcommAdapter.reset();
        ShadowRfcommSocket.reset();
    }
}
