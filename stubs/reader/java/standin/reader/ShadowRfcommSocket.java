/*
 * Part of the stand-in for the reader device: tells the stand-in reader when the app closes an
 * RFCOMM socket, so that it ends that link at once, as a real socket's close ends the app's
 * blocked read at once (Robolectric's own close only marks the socket closed).
 */
package standin.reader;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowRfcommSocket extends ShadowBluetoothSocket {
    /** Called with each socket the app closes, on the app's thread, before close returns. */
    public static final List<Consumer<BluetoothSocket>> CLOSE_HOOKS = new CopyOnWriteArrayList<>();

    @RealObject private BluetoothSocket realSocket;

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        for (Consumer<BluetoothSocket> hook : CLOSE_HOOKS) {
            hook.accept(realSocket);
        }
    }

    @Resetter
    public static void reset() {
        CLOSE_HOOKS.clear();
    }
}
