/*
 * Part of the stand-in for the reader device: Robolectric's own shadow hands out one static socket
 * for every RFCOMM connect. This one gives each connect a fresh socket bound to its device, and
 * publishes it so that the stand-in reader can answer at its far end.
 */
package standin.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {
    /** Sockets that the app has created, in order. */
    public static final BlockingQueue<BluetoothSocket> CREATED = new LinkedBlockingQueue<>();
    /** Called with each socket as the app creates it, on the app's thread. */
    public static final List<Consumer<BluetoothSocket>> HOOKS = new CopyOnWriteArrayList<>();

    @RealObject private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", realDevice);
        CREATED.add(socket);
        for (Consumer<BluetoothSocket> hook : HOOKS) {
            hook.accept(socket);
        }
        return socket;
    }

    @Resetter
    public static void reset() {
        StandInReader.shutdownAll();
        HOOKS.clear();
        CREATED.clear();
        ShadowBluetoothDevice.reset();
    }
}
