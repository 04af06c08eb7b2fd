/*
 * Runs one scanner session over a Bluetooth RFCOMM socket and turns the byte stream into framed
 * messages. scannerOpen resolves the device, from an NFC-supplied address when needed, connects,
 * and calls startReceiving, which starts a ReaderThread on the socket's input stream. Each frame
 * is STX, six hex length chars, a four-char class, a payload, four hex CRC chars and ETX. After
 * the CRC check, the class decides where a frame goes: barcode or RFID lists handed to delegates,
 * a response list polled by getResponse, or a key-status event. Commands go out on the same socket
 * through CommandBuilder, status listeners hear of each open and close, and during a firmware
 * update the reader passes raw bytes to getXmodemResponse instead.
 */
package com.mellerix.scannersdk.Common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.nfc.Tag;
import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseErrorCode;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDData;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.CRC16;
import com.mellerix.scannersdk.Util.CommandBuilder;
import com.mellerix.scannersdk.Util.LogUtil;
import com.mellerix.scannersdk.Util.Xmodem1k;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCommon {
    /**
     * TYPE_NFC means only an address read through NFC is known, so scannerOpen must look the
     * device up. After the first successful NFC connect the type becomes TYPE_BLUETOOTH, so later
     * opens reuse the device directly. toJson writes nothing for TYPE_UNKNOWN or TYPE_NFC.
     */
    enum ConnectType {
        TYPE_UNKNOWN,
        TYPE_BLUETOOTH,
        TYPE_NFC
    }

    /**
     * OPENING is set at the start of scannerOpen. OPEN is set only by startReceiving, once the
     * input stream is obtained. CLOSE is set by scannerClose and by every failure path in
     * scannerOpen.
     */
    public static enum ScannerState {
        OPEN,
        OPENING,
        CLOSE
    }

    /**
     * The reader moves READY to UPDATING when it sees ASCII_C while waiting for STX, and it resets
     * any other state to IDLE on every byte seen there. While UPDATING, every byte goes to
     * xmodemResponse and bypasses the frame parser.
     */
    public static enum UpdateState {
        IDLE,
        READY,
        FINISHING,
        UPDATING
    }

    /**
     * Frame start and end markers. STX sits at index 0 of every frame, and ETX must be the frame's
     * last byte.
     */
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;

    /**
     * This is the XMODEM receiver's request for CRC mode. Seen while READY and waiting for STX, it
     * switches the reader into UPDATING; the byte itself never reaches the mailbox.
     */
    private static final byte ASCII_C = 0x43;

    /**
     * workBufferSize is both the reader's buffer size and the largest frame length
     * packetLengthCheck accepts, so a whole frame always fits. minPacketLength is 16 = 1 STX + 6
     * length chars + 4 class chars + 4 CRC chars + 1 ETX, so a frame with an empty payload is
     * still legal.
     */
    private static final int workBufferSize = 96 * 1024;
    private static final int minPacketLength = 16;

    // NFC
    ConnectType type = ConnectType.TYPE_UNKNOWN;
    /**
     * When type is TYPE_NFC, scannerOpen passes NfcDeviceAddress to getRemoteDevice. fromJson
     * stores the saved device name into NfcBtLocalName for NFC entries.
     */
    String NfcDeviceAddress = null;
    String NfcBtLocalName = null;
    String NfcBleLocalName = null;
    Tag NFCtag = null;

    // Bluetooth
    public BluetoothDevice device = null;
    /**
     * A null socket tells scannerOpen to create and connect a new one. It is set back to null
     * after a failed connect and on every close. ReaderThread compares it against its own captured
     * socket to decide whether its end should close the session.
     */
    public BluetoothSocket bluetoothSocket = null;
    /**
     * Taken from the current socket by startReceiving. Here, only the reader thread reads from it.
     */
    private InputStream inputStream = null;

    /**
     * responseCheck fills these while parsing a single frame. The reader then delivers the whole
     * batch as one event once the frame passes, and clears the list afterwards, so records never
     * carry over between frames.
     */
    private List<RFIDData> rfidList = new ArrayList<RFIDData>();
    private List<BarcodeData> barcodeList = new ArrayList<BarcodeData>();

    // SCANNER STATE
    private CommConst.ScannerKeyName scannerKeyName = null;
    /**
     * Set together from a KSTA frame. The reader raises one key event from the pair and then
     * resets both to null.
     */
    private CommConst.ScannerKeyStatus scannerKeyStatus = null;

    /**
     * Null until the first startReceiving. OTHR frames are appended here and getResponse removes
     * the entries it returns. Every access holds listResponseDataLock. Each startReceiving
     * replaces it with a new empty list, which drops any responses nobody collected.
     */
    private ArrayList<ResponceDto> listResponseData = null;

    /**
     * The reader reads each delegate under its lock, then calls it outside the lock on the reader
     * thread.
     */
    public RFIDDataDelegate rfidDataDelegate = null;
    public BarcodeDataDelegate barcodeDataDelegate = null;
    public final Object rfidDataDelegateLock = new Object();
    public final Object barcodeDataDelegateLock = new Object();
    public final Object listResponseDataLock = new Object();
    /**
     * Guards copying scannerKeyStatusListenerList in the thread that delivers key events.
     */
    public final Object listScannerKeyStatusListenerLock = new Object();

    private RFIDScanner rfidScanner = null;
    private BarcodeScanner barcodeScanner = null;
    private CommScanner commScanner = null;

    /**
     * Set true after startReceiving in scannerOpen, and false only when a socket close succeeds.
     * startReceiving returns early only when this is true and listResponseData is still null.
     */
    private boolean receivingStarted = false;

    private ScannerState scannerState = ScannerState.CLOSE;
    /**
     * Public and shared with the reader thread, which reads and writes it without a lock.
     */
    public UpdateState updateState = UpdateState.IDLE;

    /**
     * Copied under scannerStatusListenerListLock before each notification, so listeners run
     * without holding the lock.
     */
    public List<ScannerStatusListener> scannerStatusListenerList = new ArrayList<ScannerStatusListener>();
    public final Object scannerStatusListenerListLock = new Object();

    public List<ScannerKeyStatusListener> scannerKeyStatusListenerList = new ArrayList<ScannerKeyStatusListener>();

    /**
     * A one-byte mailbox. While UPDATING, the reader stores the latest byte here.
     * getXmodemResponse treats 0 as empty and resets the mailbox to 0 after each read.
     */
    private byte[] xmodemResponse = new byte[1];

    /**
     * The reader reads the response flags and commonScanner from this scanner whenever it handles
     * RFID frames, so it must be set before RFID data arrives.
     */
    public void setRFIDScanner(RFIDScanner scanner) {
        this.rfidScanner = scanner;
    }

    /**
     * Its commonScanner is passed as the source when barcode batches go to the delegate.
     */
    public void setBarcodeScanner(BarcodeScanner scanner) {
        this.barcodeScanner = scanner;
    }

    /**
     * Passed as the source to status and key listeners, and read by toJson.
     */
    public void setCommScanner(CommScanner scanner) {
        this.commScanner = scanner;
    }

    /**
     * Returns true at once when the state is OPEN or OPENING, even though an OPENING attempt may
     * still fail. The do/while(false) lets each break skip to returning false. Steps run in order:
     * mark OPENING, resolve the device, create and connect a socket if there is none, start the
     * reader (which sets OPEN), then report CLAIMED. Any exception sets CLOSE and returns false.
     */
    public boolean scannerOpen() {
        boolean result = false;

        do {
            if (ScannerState.OPEN == this.scannerState) {
                LogUtil.d("scannerOpen", "The session has already opened.");
                return true;
            }

            if (ScannerState.OPENING == this.scannerState) {
                LogUtil.d("scannerOpen", "The session is being opened.");
                return true;
            }

            this.scannerState = ScannerState.OPENING;

            try {
                // With no adapter, or with Bluetooth switched off, the open fails with state
                // CLOSE. An address getRemoteDevice rejects throws IllegalArgumentException, which
                // reaches the outer catch and also returns false.
                if (this.type == ConnectType.TYPE_NFC) {
                    BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (myBluetoothAdapter == null) {
                        this.scannerState = ScannerState.CLOSE;
                        break;
                    }

                    if (!myBluetoothAdapter.isEnabled()) {
                        this.scannerState = ScannerState.CLOSE;
                        break;
                    }

                    this.device = myBluetoothAdapter.getRemoteDevice(this.NfcDeviceAddress);
                }

                // An existing socket is reused as it is. Only a null socket leads to creating one
                // on CommConst.SPP_UUID and connecting it.
                if (this.bluetoothSocket == null) {
                    this.bluetoothSocket = this.device.createRfcommSocketToServiceRecord(CommConst.SPP_UUID);
                    // The NFC path keeps retrying the connect for up to RETRY_TIMEOUT_MS. Once it
                    // succeeds, the type becomes TYPE_BLUETOOTH, so later opens skip the NFC
                    // address lookup.
                    if (this.type == ConnectType.TYPE_NFC) {
                        try {
                            connectWithRetry();  // タイムアウトまでリトライする
                        } catch (IOException e) {
                            // As below, the next open then creates a fresh socket.
                            BluetoothSocket failed = this.bluetoothSocket;
                            this.bluetoothSocket = null;
                            failed.close();
                            throw e;
                        }
                        this.type = ConnectType.TYPE_BLUETOOTH;
                    } else {
                        // A plain Bluetooth connection gets a single attempt. On IOException the
                        // socket is closed, with any close error only printed, and set to null
                        // before the error is rethrown. A NullPointerException also nulls the
                        // socket. Both reach the outer catch and the method returns false.
                        try {
                            this.bluetoothSocket.connect();
                        } catch (IOException e) {
                            try {
                                this.bluetoothSocket.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                            this.bluetoothSocket = null;
                            throw e;
                        } catch (NullPointerException e) {
                            this.bluetoothSocket = null;
                            throw e;
                        }
                    }
                }

                // This must run while receivingStarted is still false. Otherwise its guard
                // could return before the reader thread starts.
                startReceiving();
                this.receivingStarted = true;

                // Listeners receive CLAIMED on the calling thread, from a copy of the list taken
                // under its lock.
                this.status = CommConst.ScannerStatus.CLAIMED;
                CommStatusChangedEvent event = new CommStatusChangedEvent(this.status);
                List<ScannerStatusListener> list = null;
                synchronized (this.scannerStatusListenerListLock) {
                    if (this.scannerStatusListenerList != null)
                        list = new ArrayList<ScannerStatusListener>(this.scannerStatusListenerList);
                }
                if (list != null) {
                    for (final ScannerStatusListener listener : list) {
                        listener.onScannerStatusChanged(this.commScanner, event);
                    }
                }

                result = true;
            } catch (Exception e) {
                LogUtil.e("Exception", "scannerOpen error");
                this.scannerState = ScannerState.CLOSE;

                result = false;
                break;
            }
        } while (false);

        return result;
    }

        // タイムアウトまで接続をリトライするメソッド
        private void connectWithRetry() throws IOException {
            long startTime = System.currentTimeMillis();

            while (true) {
                try {
                    bluetoothSocket.connect();  // 接続試行
                    break;  // 成功したらループを抜ける
                } catch (IOException e) {
                    LogUtil.d("SDK_TESTLOG", "Connection failed, retrying...");
                    if (System.currentTimeMillis() - startTime >= RETRY_TIMEOUT_MS) {
                        throw new IOException("Failed to connect within the timeout period", e);
                    }
                    try {
                        Thread.sleep(RETRY_INTERVAL_MS);  // 0.5秒待機
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        LogUtil.d("SDK_TESTLOG", "Thread was interrupted, stopping retries.");
                        throw new IOException("Thread was interrupted during connect", e);
                    }
                }
            }
        }

    /**
     * Picks the status reported on close: CALL_API reports CLOSED, DISCONNECT reports CLOSE_WAIT.
     */
    private enum ScannerCloseCause {
        CALL_API,
        DISCONNECT
    }

    /**
     * Closes on the caller's request, so listeners see CLOSED.
     */
    public boolean scannerClose() {
        return scannerClose(ScannerCloseCause.CALL_API);
    }

    /**
     * Synchronized, so a close raised by the reader and an API close run one after the other. The
     * second one finds CLOSE and returns true without raising another event. Returns false only
     * when closing the socket throws; even then, listeners are notified and the state becomes
     * CLOSE.
     */
    private synchronized boolean scannerClose(ScannerCloseCause cause) {
        boolean result = false;
        do {
            if (ScannerState.CLOSE == this.scannerState) {
                LogUtil.d("scannerClose", "The session has already closed.");
                return true;
            }

            // bluetoothSocket is cleared even when close throws.
            if (this.bluetoothSocket != null) {
                try {
                    this.bluetoothSocket.close();
                    this.receivingStarted = false;
                    result = true;
                } catch (Exception e) {
                    LogUtil.e("Exception", "scannerClose error");
                    result = false;
                }
                this.bluetoothSocket = null;
            } else {
                result = true;
            }

            // The UNKNOWN default is overwritten for both causes. Listeners run while the lock is
            // held, on the thread that called close.
            CommConst.ScannerStatus status = CommConst.ScannerStatus.UNKNOWN;
            switch (cause) {
                case CALL_API:
                    status = CommConst.ScannerStatus.CLOSED;
                    break;
                case DISCONNECT:
                    status = CommConst.ScannerStatus.CLOSE_WAIT;
                    break;
            }
            this.status = status;
            CommStatusChangedEvent event = new CommStatusChangedEvent(status);
            List<ScannerStatusListener> list = null;
            synchronized (this.scannerStatusListenerListLock) {
                if (this.scannerStatusListenerList != null)
                    list = new ArrayList<ScannerStatusListener>(this.scannerStatusListenerList);
            }
            if (list != null) {
                for (final ScannerStatusListener listener : list) {
                    listener.onScannerStatusChanged(this.commScanner, event);
                }
            }

            // The state becomes CLOSE only after every listener has returned.
            this.scannerState = ScannerState.CLOSE;
        } while (false);

        return result;
    }

    /**
     * Logs the UTF-8 bytes as hex, for example "AB" gives "41 42 ", then writes the frame
     * CommandBuilder.sendCommond builds. An IOException counts as a lost link and closes the
     * session as DISCONNECT (CLOSE_WAIT). Other exceptions, such as a null socket, are only
     * logged. Either way the method returns false.
     */
    public boolean sendCommand(String command) {
        boolean result = false;

        do {
            try {
                byte[] bytes = command.getBytes(Charset.forName("UTF-8"));
                StringBuilder debugString = new StringBuilder();
                for (byte b : bytes) {
                    debugString.append(String.format("%02X ", b));
                }

                Log.d("Command Data", "[" + command + "] (" + debugString.toString() + ")");
                OutputStream outputStream = this.bluetoothSocket.getOutputStream();
                outputStream.write(CommandBuilder.sendCommond(command));
                outputStream.flush();
                result = true;
            } catch (IOException e) {
                LogUtil.e("Failed to send command. ", e.getMessage());
                scannerClose(ScannerCloseCause.DISCONNECT);
            } catch (Exception e) {
                LogUtil.e("Failed to send command. ", e.getMessage());
            }
        } while (false);

        return result;
    }

    /**
     * Unlike the other two send methods, an IOException here does not close the session; the
     * method only logs it and returns false.
     */
    public boolean sendBinaryCommand(byte[] data) {
        boolean result = false;
        do {
            try {
                OutputStream outputStream = this.bluetoothSocket.getOutputStream();
                outputStream.write(CommandBuilder.sendBinaryCommand(data));
                outputStream.flush();
                result = true;
            } catch (IOException e) {
                LogUtil.e("Failed to send command. ", e.getMessage());
            } catch (Exception e) {
                LogUtil.e("Failed to send command. ", e.getMessage());
            }
        } while (false);
        return result;
    }

    /**
     * Logs bytes 32 to 126 as characters and all others as '.', next to a hex dump; bytes 41 00
     * log as "[A.] (41 00 )". The frame comes from CommandBuilder.sendBinaryCommandWithCrc. An
     * IOException closes the session as DISCONNECT.
     */
    public boolean sendBinaryCommandWithCrc(byte[] data) {
        boolean result = false;
        do {
            try {
                StringBuilder debugString = new StringBuilder();
                StringBuilder debugBinary = new StringBuilder();
                for (int i = 0; i < data.length; ++i) {
                    if (data[i] >= 32 && data[i] <= 126) {
                        debugString.append(new String(new byte[]{data[i]}, Charset.forName("UTF-8")));
                    } else {
                        debugString.append(".");
                    }
                    debugBinary.append(String.format("%02X ", data[i]));
                }
                Log.d("Command Data", "[" + debugString.toString() + "] (" + debugBinary.toString() + ")");
                OutputStream outputStream = this.bluetoothSocket.getOutputStream();
                outputStream.write(CommandBuilder.sendBinaryCommandWithCrc(data));
                outputStream.flush();
                result = true;
            } catch (IOException e) {
                LogUtil.e("Failed to send command. ", e.getMessage());
                scannerClose(ScannerCloseCause.DISCONNECT);
            } catch (Exception e) {
                LogUtil.e("Failed to send command. ", e.getMessage());
            }
        } while (false);

        return result;
    }

    /**
     * Xmodem1k receives this instance to drive the transfer. The method reports success only when
     * xmodemSendData returns 0.
     */
    public boolean sendXmodem1k(byte[] fileData) {
        Xmodem1k xmodem = new Xmodem1k(this);

        int result = xmodem.xmodemSendData(fileData);
        return (result == 0);
    }

    /**
     * Read without a lock, while other threads may change the state.
     */
    public ScannerState getScannerState() {
        return this.scannerState;
    }

    /**
     * Returns early only when receivingStarted is true and listResponseData is still null. An
     * IOException from getInputStream closes the session as DISCONNECT. Any other exception, such
     * as a null socket, only logs and leaves the state unchanged. Every call that gets past this
     * creates a fresh response list, sets OPEN and starts another ReaderThread.
     */
    public void startReceiving() {
        boolean havingData = false;
        synchronized (this.listResponseDataLock) {
            if (this.listResponseData != null) {
                havingData = true;
            }
        }
        if (this.receivingStarted && !havingData) {
            return;
        }
        try {
            this.inputStream = this.bluetoothSocket.getInputStream();
        } catch (IOException e) {
            LogUtil.e("startReceiving()", e.getMessage());
            scannerClose(ScannerCloseCause.DISCONNECT);
            return;
        } catch (Exception e) {
            LogUtil.e("startReceiving()", e.getMessage());
            return;
        }

        synchronized (this.listResponseDataLock) {
            this.listResponseData = new ArrayList<ResponceDto>();
        }
        this.scannerState = ScannerState.OPEN;

        new ReaderThread().start();
    }

    /**
     * The field initializer runs in the constructor, on the thread calling startReceiving, so the
     * reader keeps the socket that was current when it was started.
     */
    private class ReaderThread extends Thread {
        /** The socket this reader serves; its end must not close a session opened after it. */
        private final BluetoothSocket socket = SDKCommon.this.bluetoothSocket;

        public ReaderThread() {
        }

        /**
         * A state machine reads one byte at a time until the length field is complete, then reads
         * the rest of the frame in bulk. For example, after STX and "000020", 7 bytes are in the
         * buffer; the next byte makes 8, and bulk reads fill it up to 32.
         */
        public void run() {
            byte[] workBuffer = new byte[workBufferSize];
            ReadStatus readStatus = ReadStatus.READ_STX;

            long debugTimer = System.currentTimeMillis();
            int debugReadLen = 0;


            try {
                int packetLength = 0;
                int frameLength = 0;

                while (true) {
                    // Reads one byte into index packetLength, so the frame builds up in place. A
                    // return below 1 stores nothing and the loop reads again.
                    int readLength = SDKCommon.this.inputStream.read(workBuffer, packetLength, 1);
                    debugReadLen += readLength;

                    if (readLength >= 1) {
                        // Xmodem
                        if (SDKCommon.this.updateState == UpdateState.UPDATING) {
                            SDKCommon.this.xmodemResponse[0] = workBuffer[packetLength];
                        } else if (readStatus == ReadStatus.READ_STX) {
                            if (SDKCommon.this.updateState == UpdateState.READY && workBuffer[packetLength] == ASCII_C) {
                                SDKCommon.this.updateState = UpdateState.UPDATING;
                            } else {
                                SDKCommon.this.updateState = UpdateState.IDLE;
                            }

                            if (workBuffer[packetLength] == STX) {
                                ++packetLength;
                                readStatus = ReadStatus.READ_LENGTH;
                            }
                        } else if (readStatus == ReadStatus.READ_LENGTH) {
                            // Indices 1 to 6 hold the length as hex text, and it is parsed once
                            // packetLength reaches 7. "000020" gives 32 and moves on to READ_ALL.
                            // "00000A" gives 10, below minPacketLength, so the partial frame is
                            // dropped and the reader goes back to waiting for STX.
                            ++packetLength;
                            if (packetLength == 7) {
                                byte[] buffToString = Arrays.copyOfRange(workBuffer, 1, 7);
                                String strLen = new String(buffToString, Charset.forName("UTF-8"));
                                frameLength = packetLengthCheck(strLen);
                                if (frameLength > 0) {
                                    LogUtil.d("Packet Length", String.valueOf(frameLength));
                                    readStatus = ReadStatus.READ_ALL;
                                } else {
                                    packetLength = 0;
                                    frameLength = 0;
                                    workBuffer[0] = 0;
                                    readStatus = ReadStatus.READ_STX;
                                }
                            }
                        } else if (readStatus == ReadStatus.READ_ALL) {
                            // The byte that entered this branch is already stored, so counting it
                            // first keeps packetLength equal to the number of bytes held. The
                            // inner loop then blocks until frameLength bytes have arrived.
                            ++packetLength;
                            while (packetLength < frameLength) {
                                int all_readLength = SDKCommon.this.inputStream.read(workBuffer, packetLength, frameLength - packetLength);
                                packetLength += all_readLength;
                                debugReadLen += all_readLength;
                            }
                            // A frame whose last byte is not ETX is dropped without any check.
                            // Events are delivered only for frames that pass responseCheck.
                            if (workBuffer[frameLength - 1] == ETX) {
                                byte[] frame = Arrays.copyOfRange(workBuffer, 0, frameLength);
                                LogUtil.d("packet", new String(frame, Charset.forName("UTF-8")));
                                boolean result = responseCheck(frame);
                                LogUtil.d("result", String.valueOf(result));
                                if (true == result) {
                                    // The RFID records from this one frame go out as a copied
                                    // list. The delegate is read under its lock and called on the
                                    // reader thread, and the list is cleared afterwards whether or
                                    // not a delegate was set.
                                    if (SDKCommon.this.rfidList != null && 0 < SDKCommon.this.rfidList.size()) {
                                        ArrayList<RFIDData> list = new ArrayList<RFIDData>(SDKCommon.this.rfidList);
                                        RFIDDataReceivedEvent event = new RFIDDataReceivedEvent(list);
                                        RFIDDataDelegate delegate = null;
                                        synchronized (SDKCommon.this.rfidDataDelegateLock) {
                                            delegate = SDKCommon.this.rfidDataDelegate;
                                        }
                                        if (delegate != null) {
                                            delegate.onRFIDDataReceived(SDKCommon.this.rfidScanner.commonScanner, event);
                                        }
                                        SDKCommon.this.rfidList.clear();
                                    }
                                    if (SDKCommon.this.barcodeList != null && 0 < SDKCommon.this.barcodeList.size()) {
                                        ArrayList<BarcodeData> list = new ArrayList<BarcodeData>(SDKCommon.this.barcodeList);
                                        BarcodeDataReceivedEvent event = new BarcodeDataReceivedEvent(list);
                                        BarcodeDataDelegate delegate = null;
                                        synchronized (SDKCommon.this.barcodeDataDelegateLock) {
                                            delegate = SDKCommon.this.barcodeDataDelegate;
                                        }
                                        if (delegate != null) {
                                            delegate.onBarcodeDataReceived(SDKCommon.this.barcodeScanner.commonScanner, event);
                                        }
                                        SDKCommon.this.barcodeList.clear();
                                    }
                                    // Each key event gets its own short-lived thread, so slow
                                    // listeners do not stall reading. The event is built before
                                    // both fields are reset to null.
                                    if (SDKCommon.this.scannerKeyStatus != null && SDKCommon.this.scannerKeyName != null) {
                                        final CommKeyStatusChangedEvent event = new CommKeyStatusChangedEvent(SDKCommon.this.scannerKeyName, SDKCommon.this.scannerKeyStatus);

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                List<ScannerKeyStatusListener> list = null;
                                                synchronized (SDKCommon.this.listScannerKeyStatusListenerLock) {
                                                    if (SDKCommon.this.scannerKeyStatusListenerList != null) {
                                                        list = new ArrayList<ScannerKeyStatusListener>(SDKCommon.this.scannerKeyStatusListenerList);
                                                    }
                                                }
                                                if (list != null) {
                                                    for (final ScannerKeyStatusListener listener : list) {
                                                        listener.onScannerKeyStatusChanged(SDKCommon.this.commScanner, event);
                                                    }
                                                }
                                            }
                                        }).start();

                                        SDKCommon.this.scannerKeyStatus = null;
                                        SDKCommon.this.scannerKeyName = null;
                                    }
                                } else {
                                    LogUtil.e("Data receive error.", "Invalid data.");
                                }
                            } else {
                                LogUtil.e("Data receive error.", "End of received packet was not ETX.");
                            }

                            // Resets the parser for the next frame. Zeroing index 0 clears the
                            // stored STX.
                            packetLength = 0;
                            frameLength = 0;
                            workBuffer[0] = 0;
                            readStatus = ReadStatus.READ_STX;
                        } else {
                            // The three ReadStatus values are all handled above; this branch only
                            // resets the parser.
                            LogUtil.e("Data receive error.", "Unknown error.");

                            packetLength = 0;
                            frameLength = 0;
                            workBuffer[0] = 0;
                            readStatus = ReadStatus.READ_STX;
                        }
                    }
                    // Speed is bytes over elapsed milliseconds times 1000. For example, 2400 bytes
                    // in 1200 ms logs 2000 byte/sec, and then the counters restart.
                    if (LogUtil.enableLog()) {
                        long timerNow = System.currentTimeMillis();
                        if ((timerNow - debugTimer) >= 1000) {
                            float readSpeed = (float) debugReadLen / (float) (timerNow - debugTimer) * 1000;
                            LogUtil.d("Read speed", String.valueOf(readSpeed) + " byte/sec");
                            debugReadLen = 0;
                            debugTimer = System.currentTimeMillis();
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("Data receive error.", e.getMessage());
                // Closing the socket in scannerClose also ends up here. Because scannerClose is
                // synchronized, this call waits, then finds CLOSE and returns without raising a
                // second event. A reader whose socket is no longer the session's closes nothing.
                if (SDKCommon.this.bluetoothSocket == socket) {
                    SDKCommon.this.scannerClose(ScannerCloseCause.DISCONNECT);
                }
                return;
            }
        }

        /**
         * The class is read from bytes 7 to 10, and the CRC check covers bytes 1 up to the CRC
         * (length, class and payload). In a 16-byte frame that is bytes 1 to 10, with the CRC text
         * in bytes 11 to 14 and ETX in byte 15. Returns false on a bad CRC, a rejected barcode, a
         * short RFID command, an empty UII or an unknown key value; any other class, known or not,
         * returns true.
         */
        private boolean responseCheck(byte[] frame) {
            boolean result = false;
            do {

                String cmdString = new String(frame, Charset.forName("UTF-8"));
                if (LogUtil.enableLog()) {
                    LogUtil.d("Response", cmdString);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < frame.length; ) {
                        sb.append(String.format("%02X ", frame[i]));
                        i++;
                        if ((i % 16) == 0) {
                            sb.append("\n");
                        }
                    }
                    LogUtil.d("receive data", sb.toString());
                }

                byte[] receiptClassByte = Arrays.copyOfRange(frame, 7, 11);
                String receiptClass = new String(receiptClassByte, Charset.forName("UTF-8"));

                String byteCrc = new String(Arrays.copyOfRange(frame, frame.length - 5, frame.length - 1),
                        Charset.forName("UTF-8"));
                int dataCrc;
                try {
                    dataCrc = Integer.parseInt(byteCrc, 16);
                } catch (NumberFormatException e) {
                    LogUtil.e("Data receive error.", "CRC-16 format was invalid.");
                    break;
                }
                int calcCrc = CRC16.CRC16CCITT(Arrays.copyOfRange(frame, 1, frame.length - 5));
                LogUtil.d("CRC-16 Response", byteCrc);
                LogUtil.d("CRC-16 Calculated", String.format("%04X", calcCrc));

                if (dataCrc != calcCrc) {
                    LogUtil.e("Data receive error.", "CRC-16 values did not match.");
                    break;
                }

                // RFID classes skip this dump; all other payloads are logged from the class
                // onwards, in printable form and in hex.
                if (!(receiptClass.equals("RFID") || receiptClass.equals("RFIB"))) {
                    byte[] debugChars = Arrays.copyOfRange(frame, 7, frame.length - 5);
                    StringBuilder debugString = new StringBuilder();
                    StringBuilder debugBinary = new StringBuilder();
                    for (int i = 0; i < debugChars.length; ++i) {
                        if (debugChars[i] >= 32 && debugChars[i] <= 126) {
                            debugString.append(new String(new byte[]{debugChars[i]}, Charset.forName("UTF-8")));
                        } else {
                            debugString.append(".");
                        }
                        debugBinary.append(String.format("%02X ", debugChars[i]));
                    }
                    Log.d("Received Data", "[" + debugString.toString() + "] (" + debugBinary.toString() + ")");
                }

                switch (receiptClass) {
                    // getBarcodeInfo appends every record to barcodeList and returns the last one.
                    // A null result, or an empty symbology, rejects the whole frame.
                    case "BARC":
                        BarcodeData barcodeData = getBarcodeInfo(Arrays.copyOfRange(frame, 0, frame.length));
                        if (barcodeData == null || barcodeData.getSymbologyDenso().equals("")) {
                            // The frame is dropped whole, with the records it queued.
                            SDKCommon.this.barcodeList.clear();
                            return result;
                        }
                        break;
                    case "OTHR":
                        synchronized (SDKCommon.this.listResponseDataLock) {
                            // startReceiving creates listResponseData before the reader starts, so
                            // it exists here. The entry waits for getResponse.
                            SDKCommon.this.listResponseData.add(CommandBuilder.receptionCommand(cmdString, frame));
                        }
                        break;
                    case "RFID":
                    case "RFIB":
                        // The command name is the text from index 11 up to the first comma. For a
                        // payload such as "RFUGW,..." the name is "RFUGW". A missing comma (-1) or
                        // a comma before index 11 rejects the frame.
                        String rfidString = new String(frame, Charset.forName("UTF-8"));
                        int commaIndex = rfidString.indexOf(",");
                        if (commaIndex < 11) {
                            return result;
                        }
                        String command = rfidString.substring(11, commaIndex);
                        // These five command names store a result code in
                        // rfidScanner.getTagResponse instead of queuing tag data.
                        if (command.equals("RFUGW") ||
                                command.equals("RFUGBW") ||
                                command.equals("RFUGL") ||
                                command.equals("RFUGK") ||
                                command.equals("RFUGEP")) {
                            // commaIndex is a char index reused as a byte offset in
                            // getTagResponse. The two agree only while every byte before the first
                            // comma decodes to one char.
                            SDKCommon.this.rfidScanner.getTagResponse = getTagResponse(frame, commaIndex);
                            break;
                        } else {
                            // Any other RFID command is queued only when its UII is non-empty; an
                            // empty UII rejects the frame.
                            RFIDData rfidData = getRFIDInfo(receiptClass,
                                    Arrays.copyOfRange(frame, 0, frame.length));
                            if (rfidData.getUII() != null && rfidData.getUII().length > 0) {
                                SDKCommon.this.rfidList.add(rfidData);
                            } else {
                                return result;
                            }
                        }
                        break;
                    case "KSTA":
                        // An unknown key value rejects the frame and leaves scannerKeyName
                        // unchanged. Any valid value is reported against the TRIGGER key.
                        SDKCommon.this.scannerKeyStatus = getScannerKeyStatusInfo(Arrays.copyOfRange(frame, 0, frame.length));
                        if (SDKCommon.this.scannerKeyStatus == null) {
                            return result;
                        }
                        SDKCommon.this.scannerKeyName = CommConst.ScannerKeyName.TRIGGER;
                        break;
                    default:
                        break;
                }
                result = true;
            } while (false);
            return result;
        }

        /**
         * An "RFID" frame passes its payload text, from index 11 up to the CRC, with four of
         * rfidScanner's response flags. An "RFIB" frame passes the whole raw frame with all eight
         * flags. The substring bounds are byte counts used as char indices, so they line up only
         * while every byte decodes to one char.
         */
        private RFIDData getRFIDInfo(String receiptClass, byte[] frame) {

            RFIDData rfidData;

            if (receiptClass.equals("RFID")) {
                String strData = new String(frame, Charset.forName("UTF-8"));
                strData = strData.substring(11, frame.length - 5);
                rfidData = new RFIDData(strData,
                        SDKCommon.this.rfidScanner.responsePc,
                        SDKCommon.this.rfidScanner.responseRssi,
                        SDKCommon.this.rfidScanner.responseAntenna,
                        SDKCommon.this.rfidScanner.responsePolarization);
            } else {
                rfidData = new RFIDData(frame,
                        SDKCommon.this.rfidScanner.responseIndex,
                        SDKCommon.this.rfidScanner.responsePc,
                        SDKCommon.this.rfidScanner.responseRssi,
                        SDKCommon.this.rfidScanner.responseAntenna,
                        SDKCommon.this.rfidScanner.responsePolarization,
                        SDKCommon.this.rfidScanner.responseCh,
                        SDKCommon.this.rfidScanner.responsePhase,
                        SDKCommon.this.rfidScanner.responseAutoLinkProfile);
            }

            // This block only logs the parsed fields and does not change rfidData.
            if (LogUtil.enableLog()) {
                LogUtil.d("getRSSI()", String.format("%04X", (short) rfidData.getRSSI()));
                LogUtil.d("getPC()", String.format("%04X", (short) rfidData.getPC()));
                LogUtil.d("getAntenna()", String.format("%02X", (short) rfidData.getAntenna()));
                LogUtil.d("getPolarization()", String.format("%02X", rfidData.getPolarization()));
                LogUtil.d("getResult()", rfidData.getResult().toString());

                byte[] uii = rfidData.getUII();
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < rfidData.getUII().length; j++) {
                    sb.append(String.format("%02X ", uii[j]));
                }
                LogUtil.d("getUII()", sb.toString());
                LogUtil.d("getIndex()", String.format("%d", rfidData.getIndex()));

                if (rfidData.getData().length > 0) {
                    byte[] data = rfidData.getData();
                    StringBuilder sb1 = new StringBuilder();
                    for (int j = 0; j < rfidData.getData().length; j++) {
                        sb1.append(String.format("%02X ", data[j]));
                    }
                    LogUtil.d("getData()", sb1.toString());
                }

            }
            return rfidData;
        }

        /**
         * Parsing starts at offset 0. Each BarcodeData constructor reports the offset of the next
         * record in readStartPosition, and a record is kept when that offset is above 0. The walk
         * stops at the CRC or when the offset fails to move forward. For example, offsets 0 to 40
         * to 70, with frameDataEnd at 70, yield two records.
         */
        private BarcodeData getBarcodeInfo(byte[] frame) {
            int frameDataEnd = frame.length - 5;

            BarcodeData barcodeData = null;

            for (int i = 0; i < frameDataEnd; i = barcodeData.readStartPosition) {
                barcodeData = new BarcodeData(frame, i);
                if (barcodeData.readStartPosition > 0) {
                    SDKCommon.this.barcodeList.add(barcodeData);
                }
                if (barcodeData.readStartPosition <= i) {
                    break;
                }
            }

            if (LogUtil.enableLog()) {
                if (barcodeData != null) {
                    LogUtil.d("getSymbologyDenso()", barcodeData.getSymbologyDenso());
                    LogUtil.d("symbologyAim()", barcodeData.getSymbologyAim());
                    LogUtil.d("privateDataLength()", String.valueOf(barcodeData.getPrivateDataLength()));
                    if (barcodeData.getData().length > 0) {
                        byte[] data = barcodeData.getData();
                        StringBuilder sb1 = new StringBuilder();
                        for (int j = 0; j < barcodeData.getData().length; j++) {
                            sb1.append(String.format("%02X ", data[j]));
                        }
                        LogUtil.d("getData()", sb1.toString());
                    }
                }
            }
            return barcodeData;
        }

        /**
         * Byte 11 holds the raw value 0 or 1, not the ASCII digit; any other value gives null.
         */
        private CommConst.ScannerKeyStatus getScannerKeyStatusInfo(byte[] frame) {
            CommConst.ScannerKeyStatus scannerKeyStatus = null;

            int triggerStatePosition = 11;

            LogUtil.d("triggerStatePosition", String.valueOf(frame[triggerStatePosition]));
            switch (frame[triggerStatePosition]) {
                case 0:
                    scannerKeyStatus = CommConst.ScannerKeyStatus.RELEASE;
                    break;
                case 1:
                    scannerKeyStatus = CommConst.ScannerKeyStatus.PRESS;
                    break;
                default:
                    break;
            }
            return scannerKeyStatus;
        }

        /**
         * Walks the binary payload after the comma: an optional 4-byte index, then a 2-byte
         * little-endian length, then that many data bytes, then the optional 2-byte RSSI and PC
         * fields, then the 1-byte antenna, polarization, channel and phase fields, and finally the
         * 2-byte code. Example: a comma at 16 and no flags puts the length 04 00 at 17, so the
         * code sits at 17+4+2=23; 03 03 there gives 0x303. A length of 0 means a timeout result.
         * Any read that would pass the CRC gives null.
         */
        private ErrorCode getTagResponse(byte[] frame, int commaIndex) {
            ErrorCode result = null;
            int frameEnd = frame.length - 5;
            int dataPosition = commaIndex + 1;
            int responceCode;
            if (SDKCommon.this.rfidScanner.responseIndex) {
                dataPosition += 4;
            }
            if (dataPosition + 1 < frameEnd) {
                int length = ((frame[dataPosition] & 0xff) + ((frame[dataPosition + 1] & 0xff) << 8));
                if (length == 0) {
                    return ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT;
                }
                // The +2 steps over the two length bytes themselves, as well as the data they
                // count.
                dataPosition += (length + 2);
                if (SDKCommon.this.rfidScanner.responseRssi) {
                    dataPosition += 2;
                }
                if (SDKCommon.this.rfidScanner.responsePc) {
                    dataPosition += 2;
                }
                if (SDKCommon.this.rfidScanner.responseAntenna) {
                    ++dataPosition;
                }
                if (SDKCommon.this.rfidScanner.responsePolarization) {
                    ++dataPosition;
                }
                if (SDKCommon.this.rfidScanner.responseCh) {
                    ++dataPosition;
                }
                if (SDKCommon.this.rfidScanner.responsePhase) {
                    ++dataPosition;
                }


            } else {
                return result;
            }

            if (dataPosition + 1 < frameEnd) {
                // Low byte first, with the high byte masked to 0xff00, so a negative byte cannot
                // spread its sign bits.
                responceCode = ((frame[dataPosition] & 0xff) + ((frame[dataPosition + 1] << 8) & 0xff00));
            } else {
                return result;
            }

            // Every nonzero code not listed here maps to SCANNER_WRITE_LOCK_KILL_UNKNOWN.
            switch (responceCode) {
                case 0: // 0x0000
                    result = ErrorCode.NONE;
                    break;
                case 0x301:
                    result = ErrorCode.UNKNOWN;
                    break;
                case 0x302:
                    result = ErrorCode.SCANNER_EPD_LOST;
                    break;
                case 0x303:
                    result = ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT;
                    break;
                case 0x304:
                    result = ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT;
                    break;
                case 0x203:
                    result = ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY;
                    break;
                case 0x204:
                    result = ErrorCode.SCANNER_ACCESS_LOCK_MEMORY;
                    break;
                case 0x20b:
                    result = ErrorCode.SCANNER_CHARGING;
                    break;
                default:
                    result = ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN;
                    break;

            }

            if ((result != null) && (!result.equals(ErrorCode.NONE))){
                LogUtil.d("The result of RFID tag communication.", result.toString());
            }

            return result;
        }
    }

    /**
     * Parser stage: waiting for STX, collecting the six length chars, or reading the rest of the
     * frame.
     */
    private enum ReadStatus {
        READ_STX,
        READ_LENGTH,
        READ_ALL
    }

    /**
     * Used only by connectWithRetry: wait 500 ms between attempts and stop after 12000 ms.
     */
    private static final int RETRY_INTERVAL_MS = 500; // リトライ間隔: 0.5秒
    private static final int RETRY_TIMEOUT_MS = 12000; // リトライ時間: 12秒

    /**
     * Parses hex and returns 0 to mean reject. Accepted lengths run from 16 to 98304 (96*1024).
     * "000100" gives 256 and passes, while "01A000" gives 106496 and fails. Text that is not hex,
     * or a negative value, also gives 0.
     */
    private int packetLengthCheck(String strLen) {
        int length = 0;
        do {
            try {
                length = Integer.parseInt(strLen, 16);
                if (length > workBufferSize || length < minPacketLength) {
                    LogUtil.e("Packet Length", "Invalid packet length. : " + length);

                    length = 0;
                    break;
                }
            } catch (NumberFormatException e) {
                LogUtil.e("Packet Length", "Packet length format was invalid.");
                length = 0;
                break;
            }

        } while (false);
        return length;
    }

    /**
     * Waits up to 3000 ms.
     */
    public ResponceDto getResponse(String responseName) {
        return getResponse(responseName, 3000);
    }

    /**
     * Scans the oldest entries first, every 60 ms. An entry containing "NOT_SUPPORT" is returned
     * whatever name was asked for, and a match is any substring match; a returned entry is
     * removed. Only sleep time counts toward the timeout, so 3000 ms means 51 scans (counter 0,
     * 60, ..., 3000) before a DTO carrying only the TIMEOUT code comes back.
     */
    public ResponceDto getResponse(String responseName, long timeout) {
        int timeCounter = 0;
        while (true) {
            try {
                synchronized (SDKCommon.this.listResponseDataLock) {
                    if (SDKCommon.this.listResponseData != null) {
                        for (int i = 0; i < SDKCommon.this.listResponseData.size(); i++) {
                            if (SDKCommon.this.listResponseData.get(i) != null) {

                                if (SDKCommon.this.listResponseData.get(i).responce.indexOf("NOT_SUPPORT") >= 0) {
                                    LogUtil.e("Data receive.", "Unsupported response.");
                                    ResponceDto dto = SDKCommon.this.listResponseData.get(i);
                                    SDKCommon.this.listResponseData.remove(i);
                                    return dto;
                                } else if (SDKCommon.this.listResponseData.get(i).responce.indexOf(responseName) > -1) {
                                    ResponceDto dto = SDKCommon.this.listResponseData.get(i);
                                    SDKCommon.this.listResponseData.remove(i);
                                    return dto;
                                }
                            }
                        }
                    }
                }

                if (timeCounter < timeout) {
                    try {
                        Thread.sleep(60);
                        timeCounter += 60;
                    } catch (Exception e) {
                        LogUtil.e("Thread.sleep", e.getMessage());
                    }
                } else {
                    LogUtil.e("getResponse()", "Time Out");
                    ResponceDto dto = new ResponceDto();
                    dto.errorCode = ResponseErrorCode.TIMEOUT.getCode();
                    return dto;
                }
            } catch (NullPointerException e) {
                LogUtil.e("NullPointerException", e.getMessage());
            } catch (Exception e) {
                LogUtil.e("Exception", e.getMessage());
            }
        }
    }

    /**
     * Spins without sleeping until the mailbox is nonzero or more than timeout ms have passed, and
     * returns 0 on timeout. The mailbox is cleared either way, so a 0 byte from the device reads
     * the same as no reply.
     */
    public byte getXmodemResponse(int timeout) {
        byte res = xmodemResponse[0];
        long startMillis = System.currentTimeMillis();
        while (res == 0x0) {
            res = xmodemResponse[0];

            if (System.currentTimeMillis() - startMillis > timeout) {
                break;
            }
        }
        xmodemResponse[0] = 0x0;
        return res;
    }

    // Sends an empty command every 3 seconds while the session is open
    private class connectThread extends Thread {
        /**
         * The loop ends once the state leaves OPEN. Any exception, including an interrupt during
         * the sleep, closes the session as DISCONNECT.
         */
        public void run() {
            try {
                while (ScannerState.OPEN == scannerState) {
                    sendCommand("");
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                scannerClose(ScannerCloseCause.DISCONNECT);
            }
        }
    }

    /**
     * Returns null for TYPE_UNKNOWN and TYPE_NFC entries. The type name is written without quotes,
     * and org.json's lenient parser still reads it as a string, which is how fromJson reads it
     * back.
     */
    String toJson() {
        do {
            if (this.commScanner.sdkCommon.type == ConnectType.TYPE_UNKNOWN ||
                    this.commScanner.sdkCommon.type == ConnectType.TYPE_NFC) {
                break;
            }
            StringBuilder json = new StringBuilder();
            json
                    .append("{")
                    .append("\"format\":1")
                    .append(",\"type\":").append(commScanner.sdkCommon.type.name())
                    .append(",\"deviceName\":\"").append(commScanner.getBTLocalName()).append("\"")
                    .append(",\"deviceAddress\":\"").append(commScanner.getBTAddress()).append("\"")
                    .append("}");
            return json.toString();
        } while (false);
        return null;
    }

    /**
     * Returns null when the JSON is null, format is not 1, the type is unknown, a key is missing
     * (JSONException), there is no adapter, or getRemoteDevice rejects the address. For both
     * types, device comes from deviceAddress; for NFC entries the name also goes into
     * NfcBtLocalName.
     */
    static CommScanner fromJson(String json) {
        CommScanner scanner = null;
        if (json == null)
            return scanner;

        do {
            try {
                scanner = new CommScanner();

                JSONObject jsonObject = new JSONObject(json);
                int format = jsonObject.getInt("format");
                if (format != 1) {
                    scanner = null;
                    break;
                }
                String type = jsonObject.getString("type");
                if (type.equals(ConnectType.TYPE_BLUETOOTH.name())) {
                    scanner.sdkCommon.type = ConnectType.TYPE_BLUETOOTH;
                } else if (type.equals(ConnectType.TYPE_NFC.name())) {
                    scanner.sdkCommon.type = ConnectType.TYPE_NFC;
                } else {
                    scanner = null;
                    break;
                }

                if (scanner.sdkCommon.type == ConnectType.TYPE_NFC) {
                    scanner.sdkCommon.NfcBtLocalName = jsonObject.getString("deviceName");
                }
                String deviceAddress = jsonObject.getString("deviceAddress");

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    scanner = null;
                    break;
                }
                try {
                    scanner.sdkCommon.device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                } catch (IllegalArgumentException e) {
                    scanner = null;
                    break;
                }
            } catch (JSONException e) {
                scanner = null;
            }
        } while (false);
        return scanner;
    }


    /**
     * The last status reported to listeners. It starts as CLOSED, becomes CLAIMED after an open,
     * and becomes CLOSED or CLOSE_WAIT after a close.
     */
    CommConst.ScannerStatus status = CommConst.ScannerStatus.CLOSED;
}
