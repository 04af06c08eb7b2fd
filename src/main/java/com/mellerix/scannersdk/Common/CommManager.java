/*
 * Finds scanners three ways and hands each one out as a CommScanner whose sdkCommon holds the
 * connection type and link details. getScanners wraps every device bonded to the default Bluetooth
 * adapter. startAccept opens one RFCOMM server socket and a daemon thread that wraps each incoming
 * connection and passes it to the accept listeners until endAccept closes that socket. startNFC
 * turns on reader mode so that a tag's Bluetooth OOB record is parsed into an address and local
 * name for the NFC listeners. The server field is guarded by the class lock and each listener list
 * by its own lock, so listeners can be added or removed while events are being delivered.
 */
package com.mellerix.scannersdk.Common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import com.mellerix.scannersdk.Listener.ScannerNFCListener;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Finds scanners: the bonded ones, those that connect to the phone (accept mode), and the one
 * whose NFC tag touches the phone.
 */
public class CommManager {
    /**
     * Service name published in the SDP record of the accept server socket.
     */
    private static final String SERVICE_NAME = "ScannerSDK";
    /**
     * MIME type of the NDEF record that carries Bluetooth OOB pairing data; findOob compares
     * record types against its ASCII bytes.
     */
    private static final String OOB_MIME_TYPE = "application/vnd.bluetooth.ep.oob";
    /**
     * EIR data type codes that localName looks for; a complete name wins over a shortened one.
     */
    private static final int EIR_SHORT_LOCAL_NAME = 0x08;
    private static final int EIR_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * The accept worker and the NFC callback read these lists while callers change them, so every
     * access holds the list's own monitor and each delivery iterates over a copy.
     */
    private static final List<ScannerAcceptStatusListener> acceptListeners = new ArrayList<ScannerAcceptStatusListener>();
    private static final List<ScannerNFCListener> nfcListeners = new ArrayList<ScannerNFCListener>();
    /**
     * Non-null only while accept mode is on. It is read and written under the CommManager class
     * lock (startAccept and endAccept are static synchronized, and acceptLoop locks
     * CommManager.class), and acceptLoop compares against it to notice that its server was closed
     * or replaced.
     */
    private static BluetoothServerSocket acceptServer = null;

    /**
     * One scanner for each device bonded with the default adapter; none without an adapter.
     */
    public static List<CommScanner> getScanners() {
        List<CommScanner> scanners = new ArrayList<CommScanner>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return scanners;
        }
        // A null set is treated like an empty one, giving an empty list.
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                scanners.add(bluetoothScanner(device, null));
            }
        }
        return scanners;
    }

    /**
     * Socket is null for bonded devices listed by getScanners, and is the already connected socket
     * for scanners that connected in accept mode.
     */
    private static CommScanner bluetoothScanner(BluetoothDevice device, BluetoothSocket socket) {
        CommScanner scanner = new CommScanner();
        scanner.sdkCommon.type = SDKCommon.ConnectType.TYPE_BLUETOOTH;
        scanner.sdkCommon.device = device;
        scanner.sdkCommon.bluetoothSocket = socket;
        return scanner;
    }

    public static void addAcceptStatusListener(ScannerAcceptStatusListener listener) {
        synchronized (acceptListeners) {
            acceptListeners.add(listener);
        }
    }

    public static void removeAcceptStatusListener(ScannerAcceptStatusListener listener) {
        synchronized (acceptListeners) {
            acceptListeners.remove(listener);
        }
    }

    /**
     * Listens for scanners that connect to the phone over SPP. Each connection is handed to the
     * accept listeners, on the worker thread, as a scanner whose socket is already connected.
     */
    public static synchronized void startAccept() {
        // A second call while accepting does nothing, so at most one server socket and one worker
        // exist at a time.
        if (acceptServer != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            LogUtil.e("CommManager", "startAccept: no Bluetooth adapter");
            return;
        }
        final BluetoothServerSocket server;
        try {
            // If listening fails, acceptServer stays null so that a later call can try again.
            server = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, CommConst.SPP_UUID);
        } catch (IOException e) {
            LogUtil.e("CommManager", "startAccept: " + e.getMessage());
            return;
        }
        acceptServer = server;
        // The worker gets the local server reference instead of reading the field, so after
        // endAccept and a new startAccept an old worker still blocks on, and fails with, its own
        // closed socket.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(server);
            }
        });
        // Daemon, so a thread blocked in accept does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    private static void acceptLoop(BluetoothServerSocket server) {
        while (true) {
            BluetoothSocket socket;
            try {
                // Blocks until a scanner connects; the close in endAccept makes this throw, which
                // ends the loop.
                socket = server.accept();
            } catch (IOException e) {
                // endAccept closed the server socket, or the adapter went away.
                LogUtil.d("CommManager", "accept ended: " + e.getMessage());
                return;
            }
            // Covers the case where endAccept ran after accept returned: the field no longer
            // matches, so the new socket is closed and the thread exits instead of reporting a
            // scanner after accept mode ended.
            synchronized (CommManager.class) {
                if (acceptServer != server) {
                    closeQuietly(socket);
                    return;
                }
            }
            CommScanner scanner = bluetoothScanner(socket.getRemoteDevice(), socket);
            List<ScannerAcceptStatusListener> list;
            synchronized (acceptListeners) {
                // Copied under the lock and notified outside it, so a listener that adds or
                // removes listeners in its callback causes neither a deadlock nor a
                // ConcurrentModificationException; such changes apply from the next connection.
                list = new ArrayList<ScannerAcceptStatusListener>(acceptListeners);
            }
            for (ScannerAcceptStatusListener listener : list) {
                // Runs on the worker thread, and the next accept waits until every listener has
                // returned.
                listener.OnScannerAppeared(scanner);
            }
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            LogUtil.e("CommManager", "close: " + e.getMessage());
        }
    }

    public static synchronized void endAccept() {
        if (acceptServer == null) {
            return;
        }
        try {
            // Closing the server makes the accept blocked in acceptLoop throw, which ends the
            // worker.
            acceptServer.close();
        } catch (IOException e) {
            LogUtil.e("CommManager", "endAccept: " + e.getMessage());
        }
        // Cleared even if close failed, so startAccept can open a new server.
        acceptServer = null;
    }

    public static void addNFCListener(ScannerNFCListener listener) {
        synchronized (nfcListeners) {
            nfcListeners.add(listener);
        }
    }

    public static void removeNFCListener(ScannerNFCListener listener) {
        synchronized (nfcListeners) {
            nfcListeners.remove(listener);
        }
    }

    /**
     * Reads NFC tags in reader mode while the activity is in front. Each tag is reported to the
     * NFC listeners on the thread that delivers it.
     */
    public static void startNFC(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) {
            // Throws when the device has no NFC adapter, whereas endNFC does nothing in the same
            // case.
            throw new IllegalStateException("NFC is not available");
        }
        // The four reader flags ask for polling of NFC-A, B, F and V tags; no extras bundle is
        // passed.
        adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                tagDiscovered(tag);
            }
        }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V, null);
    }

    public static void endNFC(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            adapter.disableReaderMode(activity);
        }
    }

    private static void tagDiscovered(Tag tag) {
        // Stays null when the tag has no usable OOB record; listeners are still called, with null
        // and false.
        CommScanner scanner = null;
        byte[] oob = findOob(tag);
        // At least 8 bytes are needed for the 2-byte length and the 6-byte address read below.
        if (oob != null && oob.length >= 8) {
            scanner = new CommScanner();
            scanner.sdkCommon.type = SDKCommon.ConnectType.TYPE_NFC;
            // The address is stored least significant byte first, so bytes 7 down to 2 are printed
            // in reverse: oob[2..7] = 11 22 33 44 55 A1 gives "A1:55:44:33:22:11", and %02X on a
            // byte prints its unsigned value.
            scanner.sdkCommon.NfcDeviceAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    oob[7], oob[6], oob[5], oob[4], oob[3], oob[2]);
            scanner.sdkCommon.NfcBtLocalName = localName(oob);
            scanner.sdkCommon.NFCtag = tag;
        }
        List<ScannerNFCListener> list;
        synchronized (nfcListeners) {
            list = new ArrayList<ScannerNFCListener>(nfcListeners);
        }
        for (ScannerNFCListener listener : list) {
            // The second argument is false exactly when scanner is null.
            listener.onScannerPrepared(scanner, scanner != null);
        }
    }

    /**
     * The payload of the tag's first Bluetooth OOB record, or null.
     */
    private static byte[] findOob(Tag tag) {
        // Ndef.get returns null for tags that do not support NDEF, and such tags yield no scanner.
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            return null;
        }
        // Uses the message cached when the tag was discovered, so no tag I/O happens here.
        NdefMessage message = ndef.getCachedNdefMessage();
        if (message == null) {
            return null;
        }
        byte[] type = OOB_MIME_TYPE.getBytes(Charset.forName("US-ASCII"));
        for (NdefRecord record : message.getRecords()) {
            // Only MIME-media records with exactly this type match; the first match is returned
            // and any later ones are ignored.
            if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA && Arrays.equals(record.getType(), type)) {
                return record.getPayload();
            }
        }
        return null;
    }

    /**
     * OOB payload: total length (2 bytes, little-endian), the address (6 bytes, least significant
     * first), then EIR structures [length n][type][n-1 data bytes]. The name is the complete local
     * name, else the shortened one, else null.
     */
    private static String localName(byte[] oob) {
        // The declared length is little-endian (bytes 0x20, 0x00 give 32) and is capped at the
        // array length, so parsing never reads past the payload.
        int end = Math.min((oob[0] & 0xFF) | ((oob[1] & 0xFF) << 8), oob.length);
        String name = null;
        // EIR structures begin after the 2 length bytes and the 6 address bytes.
        int p = 8;
        while (p < end) {
            int n = oob[p] & 0xFF;
            // n counts the type byte plus the data, so a zero length ends the list, and a
            // structure that would run past end is dropped together with everything after it.
            if (n == 0 || p + 1 + n > end) {
                break;
            }
            int type = oob[p + 1] & 0xFF;
            // A shortened name is kept only if none was seen before, and a complete name replaces
            // it and stops the scan: [05][08]"Abcd" followed by [07][09]"Abcdef" yields "Abcdef".
            if (type == EIR_COMPLETE_LOCAL_NAME || (type == EIR_SHORT_LOCAL_NAME && name == null)) {
                // Data starts after the length and type bytes and is n-1 bytes long, decoded as
                // UTF-8.
                name = new String(oob, p + 2, n - 1, Charset.forName("UTF-8"));
                if (type == EIR_COMPLETE_LOCAL_NAME) {
                    break;
                }
            }
            // Skips the length byte and the n bytes it counts to reach the next structure.
            p += 1 + n;
        }
        return name;
    }
}
