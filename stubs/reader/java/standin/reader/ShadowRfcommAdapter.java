/*
 * Part of the stand-in for the reader device: publishes each RFCOMM server socket that the app
 * listens on, so that the stand-in reader can connect to the phone as a real one would.
 */
package standin.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowRfcommAdapter extends ShadowBluetoothAdapter {
    /** Server sockets that the app listens on, in order. */
    public static final BlockingQueue<BluetoothServerSocket> LISTENING = new LinkedBlockingQueue<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        LISTENING.add(serverSocket);
        return serverSocket;
    }

    @Resetter
    public static void reset() {
        LISTENING.clear();
        ShadowBluetoothAdapter.reset();
    }
}
