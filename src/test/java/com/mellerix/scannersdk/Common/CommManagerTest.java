/*
 * Robolectric tests of three ways CommManager hands out a scanner: bonded Bluetooth devices, an
 * accepted incoming connection, and an NFC touch whose NDEF message carries a Bluetooth
 * out-of-band record. The tests take the sockets the SDK creates from the LISTENING and CREATED
 * queues, and feed reader frames into a socket's input. CommManager's listeners and its accept and
 * NFC modes are reached through static calls, so each test removes the listener it added and ends
 * the mode it started. Two tests also drive sdkCommon.scannerOpen and scannerClose directly to
 * check which socket an open ends up using.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import com.mellerix.scannersdk.Listener.ScannerNFCListener;
import com.mellerix.scannersdk.Util.CommandBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.reader.ShadowRfcommAdapter;
import standin.reader.ShadowRfcommDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommManagerTest {
    /**
     * The default adapter under Robolectric; the tests give it bonded devices, an enabled state
     * and remote devices by address.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void bondedDevicesBecomeScanners() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice a = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice b = adapter.getRemoteDevice("00:11:22:33:44:02");
        // A LinkedHashSet keeps a before b, so the expected address list can be compared in a
        // fixed order.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(a, b)));

        List<String> addresses = new ArrayList<>();
        for (CommScanner scanner : CommManager.getScanners()) {
            addresses.add(scanner.getBTAddress());
        }
        assertEquals(Arrays.asList("00:11:22:33:44:01", "00:11:22:33:44:02"), addresses);
    }

    @Test
    public void acceptedConnectionIsHandedOverAlreadyConnected() throws Exception {
        // The queue hands the scanner from the callback to the test, which waits for it with a 5 s
        // poll.
        BlockingQueue<CommScanner> appeared = new LinkedBlockingQueue<>();
        ScannerAcceptStatusListener listener = new ScannerAcceptStatusListener() {
            @Override
            public void OnScannerAppeared(CommScanner scanner) {
                // As the app does: stop accepting from inside the callback.
                CommManager.endAccept();
                CommManager.removeAcceptStatusListener(this);
                appeared.add(scanner);
            }
        };
        CommManager.addAcceptStatusListener(listener);
        CommManager.startAccept();
        // Waits up to 5 s for the server socket the accept opened; deviceConnected then produces
        // the socket of a device dialing in from the given address.
        BluetoothServerSocket server = ShadowRfcommAdapter.LISTENING.poll(5, TimeUnit.SECONDS);
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:66"));

        CommScanner scanner = appeared.poll(5, TimeUnit.SECONDS);
        // Repeated here so the static accept state and listener are cleared even when the callback
        // never ran; appeared.poll then returns null and the assertion below fails only after this
        // cleanup.
        CommManager.endAccept();
        CommManager.removeAcceptStatusListener(listener);
        assertEquals("00:11:22:33:44:66", scanner.getBTAddress());
        // assertSame requires the very socket produced by the accept, not a new connection to the
        // same address.
        assertSame(socket, scanner.sdkCommon.bluetoothSocket);

        // The open uses the accepted socket instead of dialing, and reads the reader's frames.
        assertTrue(scanner.sdkCommon.scannerOpen());
        assertNull(ShadowRfcommDevice.CREATED.poll());
        // A CMU reply framed with CommandBuilder.frame is written into the socket's input; flush
        // pushes it out before getResponse waits for it.
        shadowOf(socket).getInputStreamFeeder().write(
                CommandBuilder.frame("OTHR", "CMU,00000000".getBytes(StandardCharsets.US_ASCII)));
        shadowOf(socket).getInputStreamFeeder().flush();
        assertEquals("CMU,00000000", scanner.sdkCommon.getResponse("CMU").responce);
        scanner.sdkCommon.scannerClose();
    }

    @Test
    public void aFailedNfcOpenLeavesNoSocketBehindForTheNextOpen() {
        shadowOf(adapter).setEnabled(true);
        CommScanner scanner = new CommScanner();
        // The scanner is built by hand with NFC type and only an address, so the open has nothing
        // but that address to connect with.
        scanner.sdkCommon.type = SDKCommon.ConnectType.TYPE_NFC;
        scanner.sdkCommon.NfcDeviceAddress = "00:11:22:33:44:77";
        // The reader is out of range for the whole retry period (12 s): every connect fails.
        Consumer<BluetoothSocket> outOfRange = socket -> {
            try {
                socket.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
        ShadowRfcommDevice.HOOKS.add(outOfRange);
        assertFalse(scanner.sdkCommon.scannerOpen());
        ShadowRfcommDevice.HOOKS.remove(outOfRange);

        // With the hook removed the second open has to succeed and hold a connected socket, which
        // would not hold if the first open's closed socket were kept.
        assertTrue(scanner.sdkCommon.scannerOpen());
        assertTrue(scanner.sdkCommon.bluetoothSocket.isConnected());
        scanner.sdkCommon.scannerClose();
    }

    /**
     * Reflection is needed because the factory is hidden; the Bundle supplies the NDEF message and
     * the length, card state and type that go with the single NDEF technology entry.
     */
    private static Tag ndefTag(NdefMessage message) throws Exception {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 1024);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        // SDK 35 signature of the hidden factory.
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
    }

    @Test
    public void nfcTouchHandsOverTheAddressAndNameOfTheOobRecord() throws Exception {
        // Both the hardware flag and the system feature are set so that
        // NfcAdapter.getDefaultAdapter returns an adapter rather than null.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        List<CommScanner> scanners = new ArrayList<>();
        List<Boolean> prepared = new ArrayList<>();
        // Records each callback's scanner and success flag in call order, so the two dispatches
        // below can be checked one by one.
        ScannerNFCListener listener = (scanner, ok) -> {
            scanners.add(scanner);
            prepared.add(ok);
        };
        CommManager.addNFCListener(listener);
        CommManager.startNFC(activity);

        byte[] oob = {
                0, 0, (byte) 0xFF, (byte) 0xEE, (byte) 0xDD, (byte) 0xCC, (byte) 0xBB, (byte) 0xAA,
                2, 0x01, 0x06,                      // flags
                4, 0x08, 'R', 'd', 'r',             // shortened local name
                9, 0x09, 'R', 'e', 'a', 'd', 'e', 'r', '-', '7'};  // complete local name
        // Set after the array is built so the first byte equals the whole array's length, which
        // the literal cannot state for itself.
        oob[0] = (byte) oob.length;
        // The text record is placed first, so a successful touch requires picking the record with
        // the Bluetooth OOB MIME type.
        NdefRecord text = NdefRecord.createTextRecord("en", "not this one");
        NdefRecord bt = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                "application/vnd.bluetooth.ep.oob".getBytes(StandardCharsets.US_ASCII), new byte[0], oob);
        Tag tag = ndefTag(new NdefMessage(text, bt));
        shadowOf(nfc).dispatchTagDiscovered(tag);
        // A second touch whose message has only the text record is expected to report false.
        shadowOf(nfc).dispatchTagDiscovered(ndefTag(new NdefMessage(text)));

        assertEquals(Arrays.asList(true, false), prepared);
        SDKCommon common = scanners.get(0).sdkCommon;
        assertEquals(SDKCommon.ConnectType.TYPE_NFC, common.type);
        assertEquals("AA:BB:CC:DD:EE:FF", common.NfcDeviceAddress);
        // The complete local name, not the shortened one, is expected as the scanner's name.
        assertEquals("Reader-7", scanners.get(0).getBTLocalName());
        assertSame(tag, common.NFCtag);

        // Running the teardown twice checks that a second removal and endNFC do not throw, and
        // reader mode must be off afterwards.
        for (int i = 0; i < 2; i++) {
            CommManager.removeNFCListener(listener);
            CommManager.endNFC(activity);
        }
        assertFalse(shadowOf(nfc).isInReaderMode());
    }
}
