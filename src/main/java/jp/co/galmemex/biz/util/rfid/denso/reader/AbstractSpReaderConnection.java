/*
 * Adapts an RFID and barcode scanner, reached through the scannersdk CommManager and CommScanner
 * API, to the ReaderConnection interface. It claims one scanner, keeps its RFID, barcode and
 * e-paper sub-objects, and turns integer arguments into SDK enums and settings fields. Almost
 * every setter reads the RFID settings, changes one field, calls disableTrigger (which closes the
 * RFID scanner) and writes the settings back, so a running inventory or read has ended by the time
 * it returns. Tag, barcode, trigger-key and status callbacks from the SDK are forwarded to the
 * caller's listeners through a main-looper Handler. Errors surface as DeviceOperationException
 * carrying ERR string resources, and diagnostic lines go to the optional file log kept by the
 * inner LogClass.
 */
package jp.co.galmemex.biz.util.rfid.denso.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Barcode.BarcodeException;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Common.CommException;
import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Const.RFIDColor;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.Dto.CommScannerParams;
import com.mellerix.scannersdk.Dto.RFIDScannerFilter;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;
import com.mellerix.scannersdk.RFID.RFIDException;
import com.mellerix.scannersdk.RFID.RFIDScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.BinaryConverter;
import jp.co.galmemex.biz.util.rfid.R;
import jp.co.galmemex.biz.util.rfid.denso.Sp1ReaderConnection;
import jp.co.galmemex.biz.util.rfid.reader.DeviceOperationException;
import jp.co.galmemex.biz.util.rfid.reader.OnReaderStateChangedListener;
import jp.co.galmemex.biz.util.rfid.reader.OnScanStateChangedListener;
import jp.co.galmemex.biz.util.rfid.reader.RFID_DEVICE_STATE;
import jp.co.galmemex.biz.util.rfid.reader.ReaderConnection;
import jp.co.galmemex.biz.util.rfid.tag.SGTIN96Tag;
import jp.co.galmemex.biz.util.rfid.tag.Tag;

/**
 * Subclasses supply the model-specific parts: nfcConnect, the auto link profile accessors and the
 * second channel-set accessors. The connect methods register this object as the data delegate of
 * both the RFID and the barcode scanner, so the SDK enters onRFIDDataReceived and
 * onBarcodeDataReceived directly.
 */
public abstract class AbstractSpReaderConnection implements ReaderConnection, RFIDDataDelegate, BarcodeDataDelegate {
    /* Handler for listeners */
    private final Handler mHandlerForListener = new Handler(Looper.getMainLooper());
 
    /* Tag decoding flag */
    private boolean m_isTagDecode = false;

    /**
     * Null until LogOpen runs, and set back to null by LogClose; the WriteLog methods test it, so
     * every log call is a no-op when no log object exists, as in instances built by the second
     * constructor.
     */
    LogClass mLogClass = null;

    /* Scanner objects */
    private RFIDScanner mRfidScanner = null;
    /**
     * The claimed scanner. The status listeners compare the event's scanner with it so that events
     * from any other scanner are ignored, and dispose closes it and clears it.
     */
    private CommScanner mCommScanner = null;
    private BarcodeScanner mBarcodeScanner = null;
    /**
     * Filled by initEPD from the RFID scanner; every e-paper method returns without doing anything
     * while it is null.
     */
    private RFIDScanner.EPD mEPD = null;

    /* Scanner flags */
    private boolean mBarcodeScanOneShot = false;

    /**
     * Set after the first barcode event of a one-shot scan, so onBarcodeDataReceived drops later
     * events; startScanBarcode clears it when the next scan begins.
     */
    private boolean mIsPostBarcodeData = false;  // flag of detect barcode

    /* Model flag */
    private boolean mIsSP2 = false;

    /* Scanner settings */
    public static final int FORMAT_ORIGIN = 0;
    /**
     * Data formats for editWorkPanel and downloadEPDPanel: FORMAT_ORIGIN hands the bytes to the
     * panel unchanged, FORMAT_MONO_BITMAP expects an encoded bitmap that is decoded and repacked
     * at one bit per pixel.
     */
    public static final int FORMAT_MONO_BITMAP = 1;
    /**
     * Channel-set selectors for setRadioChannel and getRadioChannel. Only CHANNELSET_1 is accepted
     * unless setSP2Flag marked the model; CHANNELSET_2 goes through the subclass's
     * setRadioChannelEx and getRadioChannelEx, and its mask may not exceed CHANNEL2_MAX_VALUE.
     */
    private final int CHANNELSET_1 = 0;
    private final int CHANNELSET_2 = 1;
    private final int CHANNEL2_MAX_VALUE = 3;

    /**
     * When true, existsEpcTable reports EPCs already held in m_epcTable, so onRFIDDataReceived
     * forwards each EPC only once until clearAccessTagList empties the table.
     */
    private boolean mTagAccessOnceByApplication = false;
    /**
     * A synchronized list because onRFIDDataReceived appends from the SDK callback while callers
     * may read or clear it. Every delivered EPC is appended, including when the once-only mode is
     * off.
     */
    private List<String> m_epcTable = Collections.synchronizedList(new ArrayList<>());

    /**
     * Used for error message strings, the Bluetooth system service and the log directories.
     */
    private final Context mContext;
    private final OnReaderStateChangedListener mReaderStateChangedListener;
    private final OnScanStateChangedListener mScanListener;

    /**
     * The SP1 pair is built by the first constructor and registered by connect_master or
     * connect_slave; the SP2 pair is built by the second constructor and handed to subclasses
     * through the getters. In each instance the pair that its constructor did not build stays
     * null.
     */
    private ScannerStatusListener mSP1StatusListener;
    private ScannerKeyStatusListener mSP1KeyListener;
    private ScannerStatusListener mSP2StatusListener;
    private ScannerKeyStatusListener mSP2KeyListener;

    /**
     * The SP1 path connects inside the constructor. The log is opened first so that the connection
     * steps are recorded. Both listeners are built before connecting because connect_master and
     * connect_slave register them. initEPD comes last because it needs the RFID scanner that the
     * connection sets up. A failed connection releases what it claimed and throws
     * DeviceOperationException out of the constructor.
     */
    public AbstractSpReaderConnection(final Context context, final String targetDevice, final OnReaderStateChangedListener readerStateChangedListener, final OnScanStateChangedListener scanListener, final boolean isSlave) {
        this.mContext = context;
        this.mReaderStateChangedListener = readerStateChangedListener;
        this.mScanListener = scanListener;
        mBarcodeScanOneShot = false;

        LogOpen();
        WriteLogI("DBMODE:", "LogOpen");

        WriteLogD("DBMODE:", "SP1ReaderConnection:in");
        // Posts Disconnected to the reader listener when the claimed scanner reports CLOSE_WAIT or
        // CLOSED; any other status is only logged.
        mSP1StatusListener = (commScanner, commStatusChangedEvent) -> {
            WriteLogD("DBMODE:", "SP1ReaderConnection:commStatusChangedEvent:in");
            CommConst.ScannerStatus status = commStatusChangedEvent.getStatus();

            WriteLogD("DBMODE:", "SP1ReaderConnection:commStatusChangedEvent:status = " + ((status != null) ? status.toString() : ""));

            if (commScanner == mCommScanner) {
                if (status.equals(CommConst.ScannerStatus.CLOSE_WAIT) ||
                        status.equals(CommConst.ScannerStatus.CLOSED)) {
                    mHandlerForListener.post(() -> mReaderStateChangedListener.onReaderStateChanged(RFID_DEVICE_STATE.Disconnected));
                }
            }

            WriteLogD("DBMODE:", "SP1ReaderConnection:commStatusChangedEvent:out");
        };

        // Maps the TRIGGER key to onScanTriggerStateChanged, with true for PRESS and false for
        // RELEASE; other keys and statuses are ignored. The trigger state is only reported here
        // and starts no scan by itself.
        mSP1KeyListener = (commScanner, commKeyStatusChangedEvent) -> {
            WriteLogD("DBMODE:", "SP1ReaderConnection:commKeyStatusChangedEvent:in");
            CommConst.ScannerKeyName keyName = commKeyStatusChangedEvent.getKeyName();
            CommConst.ScannerKeyStatus keyStatus = commKeyStatusChangedEvent.getKeyStatus();

            WriteLogD("DBMODE:", "SP1ReaderConnection:commKeyStatusChangedEvent:key=" + ((keyName != null) ? keyName.toString() : "") + " / status=" + ((keyStatus != null) ? keyStatus.toString() : ""));

            if (keyName == CommConst.ScannerKeyName.TRIGGER) {
                if (keyStatus == CommConst.ScannerKeyStatus.PRESS) {
                    mHandlerForListener.post(() -> mScanListener.onScanTriggerStateChanged(true));
                } else if (keyStatus == CommConst.ScannerKeyStatus.RELEASE) {
                    mHandlerForListener.post(() -> mScanListener.onScanTriggerStateChanged(false));
                }
            }

            WriteLogD("DBMODE:", "SP1ReaderConnection:commKeyStatusChangedEvent:in");
        };

        // isSlave chooses between looking up a known scanner by targetDevice (connect_slave) and
        // waiting up to five seconds for CommManager to report an accepted scanner
        // (connect_master).
        if (isSlave) {
            WriteLogD("DBMODE:", "SP1ReaderConnection:connect_slave");
            connect_slave(targetDevice);
        } else {
            WriteLogD("DBMODE:", "SP1ReaderConnection:connect_master");
            connect_master();
        }

        // initEPD returns quietly when no RFID scanner was set up, as when connect_slave finds no
        // matching scanner, so in that case the constructor completes without a connection instead
        // of throwing.
        try {
            initEPD();
        } catch (DeviceOperationException e) {
            dispose();
            throw e;
        }
        
        WriteLogD("DBMODE:", "SP1ReaderConnection:in");

    }

    /**
     * Builds only the SP2 listeners. It neither opens the log nor connects, so a subclass has to
     * attach the scanner objects through setCommScanner, setRFIDScanner and setBarcodeScanner and
     * register the listeners returned by the getters.
     */
    public AbstractSpReaderConnection(final Context context, final OnReaderStateChangedListener readerStateChangedListener, final OnScanStateChangedListener scanListener) {
        this.mContext = context;
        this.mReaderStateChangedListener = readerStateChangedListener;
        this.mScanListener = scanListener;

        // Behaves like the SP1 status listener but logs through android.util.Log, because
        // instances built on this path have no file log.
        mSP2StatusListener = (commScanner, commStatusChangedEvent) -> {
            Log.d("NFC Event", "commStatusChangedEvent:in");
            CommConst.ScannerStatus status = commStatusChangedEvent.getStatus();

            Log.d("NFC Event", "SP2ReaderConnection:commStatusChangedEvent:status = " + ((status != null) ? status.toString() : ""));

            if (commScanner == mCommScanner) {
                if (status.equals(CommConst.ScannerStatus.CLOSE_WAIT) ||
                        status.equals(CommConst.ScannerStatus.CLOSED)) {
                    mHandlerForListener.post(() -> mReaderStateChangedListener.onReaderStateChanged(RFID_DEVICE_STATE.Disconnected));
                }
            }

            Log.d("NFC Event", "SP1ReaderConnection:commStatusChangedEvent:out");
        };

        // Same trigger-key mapping as the SP1 key listener, logged through android.util.Log.
        mSP2KeyListener = (commScanner, commKeyStatusChangedEvent) -> {
            Log.d("NFC Event", "SP2ReaderConnection:commKeyStatusChangedEvent:in");
            CommConst.ScannerKeyName keyName = commKeyStatusChangedEvent.getKeyName();
            CommConst.ScannerKeyStatus keyStatus = commKeyStatusChangedEvent.getKeyStatus();

            Log.d("NFC Event", "SP2ReaderConnection:commKeyStatusChangedEvent:key=" + ((keyName != null) ? keyName.toString() : "") + " / status=" + ((keyStatus != null) ? keyStatus.toString() : ""));

            if (keyName == CommConst.ScannerKeyName.TRIGGER) {
                if (keyStatus == CommConst.ScannerKeyStatus.PRESS) {
                    mHandlerForListener.post(() -> mScanListener.onScanTriggerStateChanged(true));
                } else if (keyStatus == CommConst.ScannerKeyStatus.RELEASE) {
                    mHandlerForListener.post(() -> mScanListener.onScanTriggerStateChanged(false));
                }
            }

            Log.d("NFC Event", "SP2ReaderConnection:commKeyStatusChangedEvent:in");
        };
        
    }

    protected ScannerStatusListener getSP2ScannerStatusListener() {
        return mSP2StatusListener;
    }

    protected ScannerKeyStatusListener getSP2ScannerKeyStatusListener() {
        return mSP2KeyListener;
    }

    protected OnReaderStateChangedListener getReaderStateChangedListener() {
        return mReaderStateChangedListener;
    }

    /**
     * Subclasses store the objects they connected here. Storing a scanner does not make this
     * object its data delegate; that registration is done only in connect_master and
     * connect_slave.
     */
    protected void setCommScanner(CommScanner commScanner) {
        mCommScanner = commScanner;
    }

    protected void setRFIDScanner(RFIDScanner rfidScanner) {
        mRfidScanner = rfidScanner;
    }

    protected void setBarcodeScanner(BarcodeScanner barcodeScanner) {
        mBarcodeScanner = barcodeScanner;
    }

    /**
     * Always throws, with the text of the given string resource as its message.
     */
    protected void ThrowDeviceOperationException(final int resourceId) {
        throw new DeviceOperationException(mContext.getString(resourceId));
    }

    public abstract void nfcConnect(final int timeout, final boolean remakeNfcScanner);

    /**
     * The result drives the model-dependent ranges in setQValue, setRadioChannel, getRadioChannel
     * and setLinkProfile: a model string starting with SP2 sets the flag, and any other model
     * string clears it.
     */
    public void setSP2Flag(CommScanner commScanner) {
        mIsSP2 = commScanner.getModel().startsWith("SP2");
    }

    /**
     * The close errors are ignored so that teardown always reaches the resets that follow. The
     * SP1 status listener and the key listeners are removed. The Sp1ReaderConnection instance and
     * the Barcode list are reset so that the next connection builds fresh ones. LogClose comes
     * last so the dispose messages still reach the file.
     */
    @Override
    public void dispose() {
        // Close errors are ignored at each step so the remaining cleanup still runs.
        WriteLogD("DBMODE:", "dispose:in");

        if (mRfidScanner != null) {
            try {
                mRfidScanner.close();
            } catch (RFIDException e) {
            }

            // The delegate is detached even when close failed, before the reference is dropped.
            mRfidScanner.setDataDelegate(null);
            mRfidScanner = null;
        }

        if (mCommScanner != null) {
            try {
                mCommScanner.close();
            } catch (CommException e) {
            }

            mCommScanner.removeStatusListener(mSP1StatusListener);
            mCommScanner.removeKeyStatusListener(mSP1KeyListener);
            mCommScanner.removeKeyStatusListener(mSP2KeyListener);
            mCommScanner = null;
        }

        Sp1ReaderConnection.resetInstance();
        Barcode.resetBarcodeListAndScanner();
        WriteLogD("DBMODE:", "dispose:out");
        WriteLogD("DBMODE:", "LogClose");
        LogClose();
    }

    /**
     * The accept callback may run on another thread, so the flag is an AtomicBoolean. This method
     * polls it every 100 ms for at most 5000 ms. endAccept and listener removal are done both in
     * the callback and after the loop, so accepting ends whichever way the wait finishes. On
     * timeout, dispose() runs before ERR002 is thrown, and on a failed claim or set-up before
     * ERR003, which leaves no half-open scanner behind.
     */
    private void connect_master() {
        final AtomicBoolean isAccepted = new AtomicBoolean(false);
        final AtomicBoolean isFailed = new AtomicBoolean(false);

        // Runs on the SDK's thread when a scanner appears. Accepting is ended at once, so only the
        // first scanner to appear is claimed.
        final ScannerAcceptStatusListener acceptStatusListener = new ScannerAcceptStatusListener() {
            @Override
            public void OnScannerAppeared(CommScanner commScanner) {
                WriteLogD("DBMODE:", "connect_master:endAccept");
                CommManager.endAccept();
                WriteLogD("DBMODE:", "connect_master:removeAcceptStatusListener");
                CommManager.removeAcceptStatusListener(this);

                try {
                    WriteLogI("DBMODE:", "connect_master:claim");
                    commScanner.claim();
                    commScanner.addStatusListener(mSP1StatusListener);
                    commScanner.addKeyStatusListener(mSP1KeyListener);
                    WriteLogD("DBMODE:", "connect_master:connected");
                    // The Handler runs this post later on the main thread, after the remaining
                    // set-up on this thread has gone on.
                    mHandlerForListener.post(() -> mReaderStateChangedListener.onReaderStateChanged(RFID_DEVICE_STATE.Connected));
                    mCommScanner = commScanner;
                    setSP2Flag(commScanner);

                    // A scanner object already set is reused; otherwise it is taken from the newly
                    // claimed scanner.
                    if (mRfidScanner == null) {
                        mRfidScanner = mCommScanner.getRFIDScanner();
                    }
                    mRfidScanner.setDataDelegate(AbstractSpReaderConnection.this);

                    if (mBarcodeScanner == null) {
                        mBarcodeScanner = mCommScanner.getBarcodeScanner();
                    }
                    mBarcodeScanner.setDataDelegate(AbstractSpReaderConnection.this);

                    RFIDScannerSettings rs;
                    rs = mRfidScanner.getSettings();
                    // CONTINUOUS1 is the mode that sendWorkPanel returns to after its write, and
                    // that writeTag, lockTag and killTag restore when they read it beforehand.
                    rs.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
                    rs.scan.sessionInit = true;
                    WriteLogD("DBMODE:", "connect_master:settings");
                    mRfidScanner.setSettings(rs);

                    // Set only after the settings were written, so the waiting loop sees success
                    // only once set-up is complete.
                    isAccepted.set(true);
                } catch (CommException | RFIDException e) {
                    WriteLogE("DBMODE:", "connect_master:error " + e.getMessage());
                    // This runs on the SDK's thread, so the waiting loop below reports the error.
                    isFailed.set(true);
                    throw new DeviceOperationException(mContext.getString(R.string.ERR003));
                }
            }
        };

        WriteLogD("DBMODE:", "connect_master:startAccept");

        boolean timeout = false;
        // elapsedRealtime is monotonic, so a change of the wall clock cannot shorten or stretch
        // the five-second wait.
        final long startTime = SystemClock.elapsedRealtime();

        CommManager.addAcceptStatusListener(acceptStatusListener);
        CommManager.startAccept();

        while (true) {
            WriteLogD("DBMODE:", "connect_master:connect loop");
            if (isAccepted.get() || isFailed.get()) {
                // connected, or failed to set up
                break;
            }

            // Example: a scanner accepted 3200 ms after startTime ends the loop at the next 100 ms
            // poll; if none is accepted by startTime + 5000, the timeout branch is taken.
            if (SystemClock.elapsedRealtime() > startTime + 5000) {
                // timeout
                timeout = true;
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        WriteLogD("DBMODE:", "connect_master:endAccept");
        CommManager.endAccept();
        CommManager.removeAcceptStatusListener(acceptStatusListener);

        if (timeout) {
            dispose();
            WriteLogW("DBMODE:", "connect_master:timeout");
            throw new DeviceOperationException(mContext.getString(R.string.ERR002));
        }

        if (isFailed.get()) {
            dispose();
            throw new DeviceOperationException(mContext.getString(R.string.ERR003));
        }
    }

    /**
     * Connects without waiting. targetDevice is either a Bluetooth MAC address or a regular
     * expression for a bonded device name, which is resolved to an address and matched against
     * CommManager.getScanners(). When targetDevice is null, the pattern does not compile or no
     * scanner has the address, nothing is claimed and the method returns normally, leaving
     * mRfidScanner null.
     */
    private void connect_slave(final String targetDevice) {
        String deviceMacAddress = null;

        if (targetDevice != null) {
            String deviceNamePattern = targetDevice;

            WriteLogD("DBMODE:", "connect_slave:deviceNamePattern=" + deviceNamePattern);

            // Accepts six colon-separated pairs of hex digits in either case; any other string is
            // treated as a name pattern.
            boolean isMacAddress = deviceNamePattern.matches("[0-9a-fA-F][0-9a-fA-F](:[0-9a-fA-F][0-9a-fA-F]){5}");
            if (isMacAddress) {
                // mac address
                deviceMacAddress = deviceNamePattern;
            } else {
                // device name
                BluetoothManager btMan = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                // Only devices already bonded with this phone's adapter are searched.
                Set<BluetoothDevice> devices = btMan.getAdapter().getBondedDevices();

                Pattern pattern = null;
                try {
                    // A pattern that does not compile leaves pattern null, so no device is chosen.
                    pattern = Pattern.compile(deviceNamePattern);
                } catch (PatternSyntaxException e) {
                }

                if (pattern != null) {
                    for (BluetoothDevice device : devices) {
                        String deviceName = device.getName();

                        if (deviceName != null) {
                            Matcher matcher = pattern.matcher(deviceName);
                            // matches() requires the whole name to match, not a substring; when
                            // several bonded names match, the one met last in iteration order
                            // wins.
                            if (matcher.matches()) {
                                deviceMacAddress = device.getAddress();
                            }
                        }
                    }
                }
            }

            WriteLogD("DBMODE:", "connect_slave:deviceMacAddress=" + deviceMacAddress);
        }

        List<CommScanner> commScannerList = CommManager.getScanners();

        for (int i = 0; i < commScannerList.size(); i++) {
            // equals(null) is false, so an unresolved address matches no scanner.
            if (commScannerList.get(i).getBTAddress().equals(deviceMacAddress)) {
                CommScanner commScanner = commScannerList.get(i);
                try {
                    WriteLogI("DBMODE:", "connect_slave:claim");
                    commScanner.claim();
                    commScanner.addStatusListener(mSP1StatusListener);
                    commScanner.addKeyStatusListener(mSP1KeyListener);
                    mHandlerForListener.post(() -> mReaderStateChangedListener.onReaderStateChanged(RFID_DEVICE_STATE.Connected));
                    mCommScanner = commScanner;
                    setSP2Flag(commScanner);

                    if (mRfidScanner == null) {
                        mRfidScanner = mCommScanner.getRFIDScanner();
                    }
                    mRfidScanner.setDataDelegate(this);

                    if (mBarcodeScanner == null) {
                        mBarcodeScanner = mCommScanner.getBarcodeScanner();
                    }
                    mBarcodeScanner.setDataDelegate(this);

                    RFIDScannerSettings rs = mRfidScanner.getSettings();
                    rs.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
                    // Unlike connect_master, this path also selects both polarizations.
                    rs.scan.polarization = RFIDScannerSettings.Scan.Polarization.Both;
                    rs.scan.sessionInit = true;

                    WriteLogD("DBMODE:", "connect_slave:setSettings");
                    mRfidScanner.setSettings(rs);
                } catch (CommException | RFIDException e) {
                    WriteLogE("DBMODE:", "connect_slave:error " + e.getMessage());
                    // Disposes before throwing ERR003, so a failed claim or set-up leaves no
                    // half-open scanner, and the constructor never reaches initEPD.
                    dispose();
                    throw new DeviceOperationException(mContext.getString(R.string.ERR003));
                }
            }
        }
    }

    /**
     * Empties both the reader's double-reading buffer and m_epcTable, so tags already seen are
     * reported again. Nothing happens while no RFID scanner is attached, and m_epcTable is kept
     * when the SDK call fails.
     */
    public void clearAccessTagList() {
        if (mRfidScanner == null) {
            return;
        }

        try {
            // Closes the RFID scanner first, ending any open inventory.
            disableTrigger();
            mRfidScanner.clearDoubleReadingBuffer();
            enableTrigger();
            m_epcTable.clear();
        } catch (RFIDException e) {
        }
    }

    /**
     * true selects PREVENT2 and false selects Free. The whole settings object is read, changed and
     * written back so the other scan fields keep their values; without an RFID scanner the call
     * returns silently.
     */
    public void setNoRepeat(boolean norepeat) {
        WriteLogD("DBMODE:", "setNoRepeat:in");
        WriteLogD("DBMODE:", "setNoRepeat:norepeat=" + norepeat);

        if (mRfidScanner == null) {
            return;
        }

        try {
            RFIDScannerSettings rs;
            rs = mRfidScanner.getSettings();
            rs.scan.doubleReading = norepeat ? RFIDScannerSettings.Scan.DoubleReading.PREVENT2 : RFIDScannerSettings.Scan.DoubleReading.Free;

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "setNoRepeat:error " + e.getMessage());
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setNoRepeat:setNoRepeat out");
    }

    /**
     * Reports true for every double-reading mode other than Free, not only PREVENT2; false when no
     * RFID scanner is attached or the settings read fails.
     */
    public boolean isNoRepeat() {
        WriteLogD("DBMODE:", "isNoRepeat:in");
        boolean ret = false;

        if (mRfidScanner == null) {
            return false;
        }

        try {
            RFIDScannerSettings rs;
            rs = mRfidScanner.getSettings();

            ret = rs.scan.doubleReading != RFIDScannerSettings.Scan.DoubleReading.Free;
        } catch (RFIDException e) {
        }

        return ret;
    }

    public void setUseTagAccessOnceByApplication(boolean mode) {
        WriteLogD("DBMODE:", "setUseTagAccessOnceByApplication:in");
        WriteLogD("DBMODE:", "setUseTagAccessOnceByApplication:mode = " + (mode ? ("true") : ("false")));
        mTagAccessOnceByApplication = mode;
    }

    public boolean isUseTagAccessOnceByApplication() {
        WriteLogD("DBMODE:", "isUseTagAccessOnceByApplication:in");
        return mTagAccessOnceByApplication;
    }

    /**
     * Answers false whenever the once-only mode is off, even for a known EPC, which is what lets
     * onRFIDDataReceived forward repeated reads in that mode.
     */
    public boolean existsEpcTable(String epc) {
        if (mTagAccessOnceByApplication && m_epcTable.contains(epc)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live synchronized list itself; a caller that iterates it has to hold the list's
     * lock, as Collections.synchronizedList requires.
     */
    public List<String> getEpcTable() {
        return m_epcTable;
    }

    /**
     * Tags read by the inventory are delivered through onRFIDDataReceived. A failure to open is
     * reported as ERR006.
     */
    public void startInventoryTag() {
        WriteLogD("DBMODE:", "startInventoryTag:in");
        try {
            mRfidScanner.openInventory();
        } catch (RFIDException e) {
            // The SDK error code and message are appended to ERR006 so the caller can see why the
            // inventory did not open.
            throw new DeviceOperationException(mContext.getString(R.string.ERR006) + " / " + e.getErrorCode() + " / " + e.getMessage());
        }

        WriteLogD("DBMODE:", "startInventoryTag:out");
    }

    /**
     * Opens a read of one memory bank: memoryType 0 to 3 selects RESERVED, UII, TID or USER, and
     * offset and length are counted in 16-bit words and doubled into bytes for openRead. Example:
     * offset 2, length 6 reads 12 bytes starting at byte 4.
     */
    public void startReadTag(int memoryType, int offset, int length, String password) {
        WriteLogD("DBMODE:", "startReadTag:in");
        WriteLogD("DBMODE:", "startReadTag:memoryType=" + memoryType + " / wordOffset=" + offset + " / wordCount=" + length + " / password=****");

        RFIDScannerSettings.RFIDBank readType;

        // Negative offsets and lengths are ERR005; zero is accepted for both.
        if (offset < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (length < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        switch (memoryType) {
            case 0:
                readType = RFIDScannerSettings.RFIDBank.RESERVED;
                break;
            case 1:
                readType = RFIDScannerSettings.RFIDBank.UII;
                break;
            case 2:
                readType = RFIDScannerSettings.RFIDBank.TID;
                break;
            case 3:
                readType = RFIDScannerSettings.RFIDBank.USER;
                break;
            default:
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        // Passwords shorter than eight characters are left-padded with '0', so "1234" becomes
        // "00001234"; longer ones pass on unchanged. The padded text is converted by
        // BinaryConverter.toBytes, and its NumberFormatException becomes ERR005.
        if (password.length() < 8) {
            String tmp = "";
            for (short i = 0; i < (8 - password.length()); i++) {
                tmp = tmp + "0";
            }
            password = tmp + password;
        }

        byte[] pwd = null;
        try {
            pwd = BinaryConverter.toBytes(password);
        } catch (NumberFormatException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        try {
            disableTrigger();
            // disableTrigger closes any open inventory before the read opens. An RFIDException
            // from openRead is not reported to the caller.
            mRfidScanner.openRead(readType, (short) (offset * 2), (short) (length * 2), pwd);
        } catch (RFIDException e) {
        }

        WriteLogD("DBMODE:", "startReadTag:out");
    }

    /**
     * Closing the RFID scanner ends whatever operation is open, so this stops an inventory from
     * startInventoryTag as well as a read.
     */
    public void stopReadTag() {
        WriteLogD("DBMODE:", "stopReadTag:in");

        try {
            mRfidScanner.close();
        } catch (RFIDException e) {
        }
    }

    /**
     * Writes data to the one tag addressed by targetId. offset is in words and doubled into bytes,
     * while the length passed is data.length in bytes: offset 2 with 4 bytes writes bytes 4 to 7
     * of the bank. The trigger mode is switched to CONTINUOUS2 for the write and the saved mode
     * put back afterwards, whether or not the write succeeded.
     */
    public void writeTag(int memoryType, int offset, byte[] data, String targetId, String password) {
        WriteLogD("DBMODE:", "writeTag:in");
        WriteLogD("DBMODE:", "writeTag:memoryType=" + memoryType + " / wordOffset=" + offset + " / bytes=" + BinaryConverter.toHexString(data) + " / uii=" + targetId + " / password=****");
        if (offset < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (memoryType < 0 || memoryType > 3) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        RFIDScannerSettings.RFIDBank writeType;

        switch (memoryType) {
            case 0:
                writeType = RFIDScannerSettings.RFIDBank.RESERVED;
                break;
            case 1:
                writeType = RFIDScannerSettings.RFIDBank.UII;
                break;
            case 2:
                writeType = RFIDScannerSettings.RFIDBank.TID;
                break;
            case 3:
                writeType = RFIDScannerSettings.RFIDBank.USER;
                break;
            default:
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (password.length() < 8) {
            String tmp = "";
            for (short i = 0; i < (8 - password.length()); i++) {
                tmp = tmp + "0";
            }
            password = tmp + password;
        }

        byte[] pwd = null;
        byte[] tid = null;

        try {
            pwd = BinaryConverter.toBytes(password);
            tid = BinaryConverter.toBytes(targetId);
        } catch (NumberFormatException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        // AUTO_OFF is only the value restored if the first getSettings fails before the original
        // mode has been read.
        RFIDScannerSettings.Scan.TriggerMode orgTriggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
        boolean error = false;

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            orgTriggerMode = rs.scan.triggerMode;
            rs.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;

            disableTrigger();
            mRfidScanner.setSettings(rs);

            // The last argument is the timeout handed to the SDK for this single-tag write.
            mRfidScanner.writeOneTag(writeType, (short) (offset * 2), (short) data.length, pwd, data, tid, 5000);
        } catch (RFIDException e) {
            // The failure is recorded instead of thrown so the restore block below still runs;
            // ERR007 follows after it.
            error = true;
        }

        // Restore the trigger operational mode
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            rs.scan.triggerMode = orgTriggerMode;

            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
        }

        if (error) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR007));
        }

        WriteLogD("DBMODE:", "writeTag:out");
    }

    /**
     * target is a bit mask of which only bits 1, 2, 16, 32 and 64 are kept: 0x13 keeps 1, 2 and 16
     * and gives 19, while 4 and 8 are dropped. type 0 to 3 selects UNLOCK, LOCK, PERMANENT_UNLOCK
     * or PERMANENT_LOCK. Password padding, the trigger-mode switch and ERR007 reporting work as in
     * writeTag.
     */
    public void lockTag(int target, int type, String uii, String password) {
        WriteLogD("DBMODE:", "lockTag:in");
        WriteLogD("DBMODE:", "lockTag:target=" + target + " / type=" + type + " / uii=" + uii + " / password=****");
        if (target < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (type < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        // A byte is enough, because the largest possible sum, 1 + 2 + 16 + 32 + 64, is 115.
        byte lockTarget = 0;

        if ((target & 1) != 0) {
            lockTarget += 1;
        }

        if ((target & 2) != 0) {
            lockTarget += 2;
        }

        if ((target & 16) != 0) {
            lockTarget += 16;
        }

        if ((target & 32) != 0) {
            lockTarget += 32;
        }

        if ((target & 64) != 0) {
            lockTarget += 64;
        }


        RFIDScannerSettings.RFIDLock lockType;

        // Any type above 3 falls to default and is ERR005; negative values were already rejected
        // above.
        switch (type) {
            case 0:
                lockType = RFIDScannerSettings.RFIDLock.UNLOCK;
                break;
            case 1:
                lockType = RFIDScannerSettings.RFIDLock.LOCK;
                break;
            case 2:
                lockType = RFIDScannerSettings.RFIDLock.PERMANENT_UNLOCK;
                break;
            case 3:
                lockType = RFIDScannerSettings.RFIDLock.PERMANENT_LOCK;
                break;
            default:
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (password.length() < 8) {
            String tmp = "";
            for (short i = 0; i < (8 - password.length()); i++) {
                tmp = tmp + "0";
            }
            password = tmp + password;
        }

        byte[] pwd = null;
        byte[] tid = null;

        try {
            pwd = BinaryConverter.toBytes(password);
            tid = BinaryConverter.toBytes(uii);
        } catch (NumberFormatException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        RFIDScannerSettings.Scan.TriggerMode orgTriggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
        boolean error = false;

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            orgTriggerMode = rs.scan.triggerMode;
            rs.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;

            disableTrigger();
            mRfidScanner.setSettings(rs);

            mRfidScanner.lockOneTag(lockTarget, lockType, pwd, tid, 5000);
        } catch (RFIDException e) {
            error = true;
        }

        // Restore the trigger operational mode
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            rs.scan.triggerMode = orgTriggerMode;

            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
        }

        if (error) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR007));
        }

        WriteLogD("DBMODE:", "lockTag:out");
    }

    /**
     * Kills the tag addressed by targetId with the padded password, saving and restoring the
     * trigger mode as writeTag does. A failed kill is reported as ERR007 only after the restore
     * has run.
     */
    public void killTag(String targetId, String password) {
        WriteLogD("DBMODE:", "killTag:in");
        WriteLogD("DBMODE:", "killTag:uii=" + targetId + " / password=****");
        if (password.length() < 8) {
            String tmp = "";
            for (short i = 0; i < (8 - password.length()); i++) {
                tmp = tmp + "0";
            }
            password = tmp + password;
        }

        byte[] pwd = null;
        byte[] tid = null;

        try {
            pwd = BinaryConverter.toBytes(password);
            tid = BinaryConverter.toBytes(targetId);
        } catch (NumberFormatException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        RFIDScannerSettings.Scan.TriggerMode orgTriggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
        boolean error = false;

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            orgTriggerMode = rs.scan.triggerMode;
            rs.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;

            disableTrigger();
            mRfidScanner.setSettings(rs);

            // The tag is chosen by tid, the bytes converted from targetId, with the same 5000
            // timeout as the write and lock calls.
            mRfidScanner.killOneTag(pwd, tid, 5000);
        } catch (RFIDException e) {
            error = true;
        }

        // Restore the trigger operational mode
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            rs.scan.triggerMode = orgTriggerMode;

            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
        }

        if (error) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR007));
        }


        WriteLogD("DBMODE:", "killTag:out");
    }

    /**
     * Installs a single filter on the reader. offset and length are in bits, length must be at
     * least 16, and memoryType 1 to 3 selects UII, TID or USER. The method returns true whenever
     * it does not throw.
     */
    public boolean setTagAccessMask(int memoryType, int offset, int length, String data) {
        WriteLogD("DBMODE:", "setTagAccessMask:in");
        WriteLogD("DBMODE:", "setTagAccessMask:memoryType=" + memoryType + " / maskOffset=" + offset + " / maskBits=" + length + " / maskPattern=" + data);
        if (length < 16) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        // memoryType 0 passes this range check but has no filter bank in the switch below, so it
        // also ends in ERR005.
        if (memoryType < 0 || memoryType > 3) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (offset < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        RFIDScannerFilter filter = new RFIDScannerFilter();

        switch (memoryType) {
            case 1:
                filter.bank = RFIDScannerFilter.Bank.UII;
                break;
            case 2:
                filter.bank = RFIDScannerFilter.Bank.TID;
                break;
            case 3:
                filter.bank = RFIDScannerFilter.Bank.USER;
                break;
            default:
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));

        }

        filter.bitOffset = offset;
        filter.bitLength = (short) length;
        // No left padding here, so the mask bytes are taken as written: "3034" gives the two bytes
        // 0x30 and 0x34.
        filter.filterData = asByteArray(data, false);

        RFIDScannerFilter[] filters = new RFIDScannerFilter[1];
        filters[0] = filter;

        try {
            disableTrigger();
            mRfidScanner.setFilter(filters, RFIDScannerFilter.RFIDLogicalOpe.AND);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setTagAccessMask:out");
        return true;
    }

    /**
     * Validation comes before the null check, so an out-of-range value throws ERR005 even with no
     * scanner attached: 0 to 15 is allowed for SP2-flagged models, 0 to 7 otherwise. Example: 9 is
     * accepted on an SP2-flagged model and rejected on any other.
     */
    public void setQValue(int value) {
        WriteLogD("DBMODE:", "setQValue:in");
        WriteLogD("DBMODE:", "setQValue:val=" + value);
        if (value < 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (mIsSP2) {
            if (value > 15) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        } else {
            if (value > 7) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        }

        if (mRfidScanner == null) {
            return;
        }

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            rs.scan.qParam = (short) value;

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setQValue:out");
    }

    /**
     * -1 means either that no RFID scanner is attached or that the settings could not be read.
     */
    public int getQValue() {
        WriteLogD("DBMODE:", "getQValue:in");
        if (mRfidScanner == null) {
            return -1;
        }

        int qval = -1;
        try {
            RFIDScannerSettings rs;
            rs = mRfidScanner.getSettings();

            qval = rs.scan.qParam;
        } catch (RFIDException e) {
        }

        return qval;
    }

    /**
     * Accepts 4 to 30 inclusive and checks the range before the null check. The same value is
     * written to both the read and the write power level, and getRadioPower reports only the read
     * level.
     */
    public void setRadioPower(int power) {
        WriteLogD("DBMODE:", "setRadioPower:in");
        WriteLogD("DBMODE:", "setRadioPower:power=" + power);
        if (power < 4) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (power > 30) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (mRfidScanner == null) {
            return;
        }

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            rs.scan.powerLevelRead = power;
            rs.scan.powerLevelWrite = power;

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setRadioPower:out");
    }

    public int getRadioPower() {
        WriteLogD("DBMODE:", "getRadioPower:in");
        if (mRfidScanner == null) {
            return -1;
        }

        int power = -1;
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            power = rs.scan.powerLevelRead;
        } catch (RFIDException e) {
        }

        return power;
    }

    /**
     * channels is a bit mask from 1 to 63. Unlike setQValue, the null check comes first, so
     * nothing is validated while no scanner is attached. RFID errors add the SDK code and message
     * to ERR006.
     */
    public void setRadioChannel(int channels, int channelSet) {
        WriteLogD("DBMODE:", "setRadioChannel:in");
        WriteLogD("DBMODE:", "setRadioChannel:channels=" + channels);
        if (mRfidScanner == null) {
            return;
        }

        if (channels <= 0) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (channels >= 64) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (mIsSP2) {
            if (channelSet != CHANNELSET_1 && channelSet != CHANNELSET_2) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        } else {
            if (channelSet != CHANNELSET_1) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        }

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            // CHANNELSET_2 on an SP2-flagged model is stored by the subclass's setRadioChannelEx;
            // every other case goes into scan.channel. Example: channels 5 stores 5 either way.
            if (mIsSP2 && channelSet == CHANNELSET_2) {
                if (channels > CHANNEL2_MAX_VALUE) {
                    // This ERR005 is not an RFIDException, so it passes the catch below unchanged
                    // and the settings are not written.
                    throw new DeviceOperationException(mContext.getString(R.string.ERR005));
                }
                setRadioChannelEx(convertChannelsToParam(channels), rs);
            } else {
                rs.scan.channel = convertChannelsToParam(channels);
            }

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006) + " / " + e.getErrorCode() + " / " + e.getMessage());
        }
        WriteLogD("DBMODE:", "setRadioChannel:out");

    }

    /**
     * Reads the mask back from the same place setRadioChannel wrote it, and returns -1 when no
     * scanner is attached or the SDK fails. A channelSet the model does not support is ERR005.
     */
    public int getRadioChannel(int channelSet) {
        int channels;

        WriteLogD("DBMODE:", "getRadioChannel:in");
        if (mRfidScanner == null) {
            return -1;
        }

        if (mIsSP2) {
            if (channelSet != CHANNELSET_1 && channelSet != CHANNELSET_2) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        } else {
            if (channelSet != CHANNELSET_1) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        }

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            if (mIsSP2 && channelSet == CHANNELSET_2) {
                channels = convertChannelsFromParam(getRadioChannelEx(rs));
            } else {
                channels = convertChannelsFromParam((int) rs.scan.channel);
            }
        } catch (RFIDException e) {
            return -1;
        }

        return channels;
    }

    /**
     * Maps 0 to 100 onto the scanner's levels: 100 is LOUD, 67 to 99 MIDDLE, 34 to 66 LOW, and 0
     * to 33 turns the buzzer off and leaves the stored level untouched. Example: 50 selects LOW,
     * so getBuzzerVolume later reports 34. The disableTrigger call also closes the RFID scanner,
     * although only CommScanner parameters change.
     */
    public void setBuzzerVolume(int volume, boolean isStartStop) {
        WriteLogD("DBMODE:", "setBuzzerVolume:in");
        WriteLogD("DBMODE:", "setBuzzerVolume:volume=" + volume);
        try {
            CommScannerParams scannerParam = mCommScanner.getParams();

            if (volume == 100) {
                scannerParam.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
                scannerParam.buzzerVolume = CommScannerParams.BuzzerVolume.LOUD;
            } else if (volume >= 67 && volume < 100) {
                scannerParam.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
                scannerParam.buzzerVolume = CommScannerParams.BuzzerVolume.MIDDLE;
            } else if (volume >= 34 && volume < 67) {
                scannerParam.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
                scannerParam.buzzerVolume = CommScannerParams.BuzzerVolume.LOW;
            } else if (volume >= 0 && volume < 34) {
                scannerParam.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.DISABLE;
            } else {
                // Values below 0 or above 100 end here; this DeviceOperationException is not a
                // CommException, so it leaves the method unchanged.
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            disableTrigger();
            mCommScanner.setParams(scannerParam);
            enableTrigger();
        } catch (CommException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setBuzzerVolume:out");
    }

    /**
     * Returns the lowest value of each band: 0 when disabled, 34, 67 or 100 for LOW, MIDDLE and
     * LOUD. -1 results when the read fails or the level is none of those three. Example: setting
     * 80 reads back as 67.
     */
    public int getBuzzerVolume() {
        WriteLogD("DBMODE:", "getBuzzerVolume:in");
        int ret = -1;

        try {
            CommScannerParams scannerParam = mCommScanner.getParams();

            if (scannerParam.notification.sound.buzzer == CommScannerParams.Notification.Sound.Buzzer.DISABLE) {
                ret = 0;
            } else if (scannerParam.buzzerVolume == CommScannerParams.BuzzerVolume.LOUD) {
                ret = 100;
            } else if (scannerParam.buzzerVolume == CommScannerParams.BuzzerVolume.MIDDLE) {
                ret = 67;
            } else if (scannerParam.buzzerVolume == CommScannerParams.BuzzerVolume.LOW) {
                ret = 34;
            }
        } catch (CommException e) {
        }
        WriteLogD("DBMODE:", "getBuzzerVolume:in");
        return ret;

    }

    /**
     * flag 0 to 3 selects S0 to S3; only S0 also turns sessionInit on, and the other three turn it
     * off. Example: 2 sets S2 with sessionInit false. Any other flag throws ERR005 from inside the
     * try, and that exception is not caught by the RFIDException handler.
     */
    public void setSessionFlag(int flag) {
        WriteLogD("DBMODE:", "setSessionFlag:in");
        WriteLogD("DBMODE:", "setSessionFlag:session=" + flag);
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            switch (flag) {
                case 0:
                    rs.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S0;
                    rs.scan.sessionInit = true;
                    break;
                case 1:
                    rs.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S1;
                    rs.scan.sessionInit = false;
                    break;
                case 2:
                    rs.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S2;
                    rs.scan.sessionInit = false;
                    break;
                case 3:
                    rs.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S3;
                    rs.scan.sessionInit = false;
                    break;
                default:
                    throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setSessionFlag:out");
    }

    /**
     * Maps S0 to S3 back to 0 to 3, with -1 when the read fails.
     */
    public int getSessionFlag() {
        WriteLogD("DBMODE:", "getSessionFlag:in");
        int flag = -1;

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            RFIDScannerSettings.Scan.SessionFlag sess = rs.scan.sessionFlag;

            if (sess == RFIDScannerSettings.Scan.SessionFlag.S0) {
                flag = 0;
            } else if (sess == RFIDScannerSettings.Scan.SessionFlag.S1) {
                flag = 1;
            } else if (sess == RFIDScannerSettings.Scan.SessionFlag.S2) {
                flag = 2;
            } else if (sess == RFIDScannerSettings.Scan.SessionFlag.S3) {
                flag = 3;
            }
        } catch (RFIDException e) {
        }
        WriteLogD("DBMODE:", "getSessionFlag:out");
        return flag;
    }

    /**
     * Turns the three-level battery report into an upper-bound percentage: UNDER10 gives 10,
     * UNDER40 gives 40 and OVER40 gives 100. -1 results from an SDK error or any other level.
     */
    public int getBatteryLevel() {
        WriteLogD("DBMODE:", "getBatteryLevel:in");
        try {
            CommConst.CommBattery level = mCommScanner.getRemainingBattery();
            switch (level) {
                case UNDER10:
                    return 10;

                case UNDER40:
                    return 40;

                case OVER40:
                    return 100;
            }
        } catch (CommException e) {
        }
        WriteLogD("DBMODE:", "getBatteryLevel:out");
        return -1;
    }


    /**
     * 0 selects both polarizations, 1 V and 2 H; anything else is ERR005.
     */
    public void setPolarization(int polarization) {
        WriteLogD("DBMODE:", "setPolarization:in");
        WriteLogD("DBMODE:", "setPolarization:polarization=" + polarization);
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            switch (polarization) {
                case 0:
                    rs.scan.polarization = RFIDScannerSettings.Scan.Polarization.Both;
                    break;
                case 1:
                    rs.scan.polarization = RFIDScannerSettings.Scan.Polarization.V;
                    break;
                case 2:
                    rs.scan.polarization = RFIDScannerSettings.Scan.Polarization.H;
                    break;
                default:
                    throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }
        WriteLogD("DBMODE:", "setPolarization:out");
    }

    /**
     * The reverse of setPolarization, with -1 when the read fails or the value is none of the
     * three.
     */
    public int getPolarization() {
        WriteLogD("DBMODE:", "getPolarization:in");
        int polarization = -1;

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            RFIDScannerSettings.Scan.Polarization pol = rs.scan.polarization;

            if (pol == RFIDScannerSettings.Scan.Polarization.Both) {
                polarization = 0;
            } else if (pol == RFIDScannerSettings.Scan.Polarization.V) {
                polarization = 1;
            } else if (pol == RFIDScannerSettings.Scan.Polarization.H) {
                polarization = 2;
            }
        } catch (RFIDException e) {
        }

        WriteLogD("DBMODE:", "getPolarization:out");
        return polarization;
    }

    /**
     * Values 1, 2 and 4 are accepted on every model, 5 only on models not flagged SP2, and 6 and 7
     * only on SP2-flagged ones; 3 is always rejected. These checks come before the null check, so
     * they apply even with no scanner attached.
     */
    public void setLinkProfile(int linkProfile) {
        WriteLogD("DBMODE:", "setLinkProfile:in");
        WriteLogD("DBMODE:", "setLinkProfile:val=" + linkProfile);

        if (linkProfile < 1) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (linkProfile == 3) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (mIsSP2) {
            if (linkProfile == 5) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            if (linkProfile > 7) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        } else {
            if (linkProfile > 5) {
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
        }

        if (mRfidScanner == null) {
            return;
        }

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            rs.scan.linkProfile = (short) linkProfile;

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setLinkProfile:out");
    }

    /**
     * Returns the raw linkProfile field, or -1 when no scanner is attached or the read fails.
     */
    public int getLinkProfile() {
        WriteLogD("DBMODE:", "getLinkProfile:in");
        if (mRfidScanner == null) {
            return -1;
        }

        int link = -1;
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();
            link = rs.scan.linkProfile;
        } catch (RFIDException e) {
            return -1;
        }

        WriteLogD("DBMODE:", "getLinkProfile:out");
        return link;
    }

    /**
     * mode is not checked here and goes straight to the subclass; RFID errors become ERR006 with
     * the SDK code and message.
     */
    public void setAutoLinkProfile(int mode) {
        WriteLogD("DBMODE:", "setAutoLinkProfile:in");
        WriteLogD("DBMODE:", "setAutoLinkProfile:mode=" + mode);
        if (mRfidScanner == null) {
            return;
        }

        try {
            setAutoLinkProfileEx(mode, mRfidScanner);
        } catch (RFIDException e) {
            e.printStackTrace();
            throw new DeviceOperationException(mContext.getString(R.string.ERR006) + " / " + e.getErrorCode() + " / " + e.getMessage());
        }

        WriteLogD("DBMODE:", "setAutoLinkProfile:out");
    }

    /**
     * Returns -1 only when no scanner is attached. An SDK error throws ERR006, where most other
     * getters in this class return -1.
     */
    public int getAutoLinkProfile() {
        WriteLogD("DBMODE:", "getAutoLinkProfile:in");
        if (mRfidScanner == null) {
            return -1;
        }

        try {
            return getAutoLinkProfileEx(mRfidScanner);
        } catch (RFIDException e) {
            e.printStackTrace();
            throw new DeviceOperationException(mContext.getString(R.string.ERR006) + " / " + e.getErrorCode() + " / " + e.getMessage());
        }
    }

    public abstract void setAutoLinkProfileEx(int mode, RFIDScanner rfidScaner) throws RFIDException;

    public abstract int getAutoLinkProfileEx(RFIDScanner rfidScaner) throws RFIDException;

    /**
     * 0 selects DISABLE, 1 MODE1 and 2 MODE2; anything else is ERR005.
     */
    public void setPowerSaveExt(int powersave) {
        WriteLogD("DBMODE:", "setPowerSaveExt:in");
        WriteLogD("DBMODE:", "setPowerSaveExt:powersave=" + powersave);
        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            switch (powersave) {
                case 0:
                    rs.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.DISABLE;
                    break;
                case 1:
                    rs.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE1;
                    break;
                case 2:
                    rs.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE2;
                    break;
                default:
                    throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            disableTrigger();
            mRfidScanner.setSettings(rs);
            enableTrigger();
        } catch (RFIDException e) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR006));
        }

        WriteLogD("DBMODE:", "setPowerSaveExt:out");
    }

    /**
     * The reverse of setPowerSaveExt, with -1 when the read fails.
     */
    public int getPowerSaveExt() {
        WriteLogD("DBMODE:", "getPowerSaveExt:in");
        int powersave = -1;

        try {
            RFIDScannerSettings rs = mRfidScanner.getSettings();

            RFIDScannerSettings.Scan.PowerSaveExt pwsave = rs.scan.powerSaveExt;

            if (pwsave == RFIDScannerSettings.Scan.PowerSaveExt.DISABLE) {
                powersave = 0;
            } else if (pwsave == RFIDScannerSettings.Scan.PowerSaveExt.MODE1) {
                powersave = 1;
            } else if (pwsave == RFIDScannerSettings.Scan.PowerSaveExt.MODE2) {
                powersave = 2;
            }
        } catch (RFIDException e) {
        }
        WriteLogD("DBMODE:", "getPowerSaveExt:out");
        return powersave;
    }

    // region barcode scanner

    public void startScanBarcode(int same_barcode_interval, boolean oneshot) {
        // Puts the barcode reader into continuous trigger mode with the given same-barcode
        // interval and opens it. A BarcodeException from any of these steps is not reported to the
        // caller.
        WriteLogD("DBMODE:", "startScanBarcode:in");
        WriteLogD("DBMODE:", "startScanBarcode:sameInterval=" + same_barcode_interval + " / oneshot=" + (oneshot ? ("true") : ("false")));
        // oneshot makes onBarcodeDataReceived forward only the first event, and clearing the
        // posted flag re-arms it for this scan.
        mBarcodeScanOneShot = oneshot;
        mIsPostBarcodeData = false;

        try {
            // Clamped into 0 to 255 before the short cast: 300 becomes 255 and -5 becomes 0.
            same_barcode_interval = Math.max(0, Math.min(255, same_barcode_interval));

            BarcodeScannerSettings bs = mBarcodeScanner.getSettings();
            bs.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.CONTINUOUS;
            bs.decode.sameBarcodeIntervalTime = (short) same_barcode_interval;

            mBarcodeScanner.setSettings(bs);

            mBarcodeScanner.openReader();
        } catch (BarcodeException e) {
        }

        WriteLogD("DBMODE:", "startScanBarcode:out");
    }

    /**
     * Closes the barcode reader, and through disableTrigger the RFID scanner as well.
     */
    public void stopScanBarcode() {
        WriteLogD("DBMODE:", "stopScanBarcode:in");

        try {
            mBarcodeScanner.closeReader();
            disableTrigger();
            enableTrigger();
        } catch (BarcodeException e) {
        }

        WriteLogD("DBMODE:", "stopScanBarcode:out");
    }

    /**
     * enable barcode
     *
     * @param targetBarcodeType
     * @param isEnable
     */
    public void setBarcodeEnabled(final int targetBarcodeType, final boolean isEnable) {
        // Barcode.getBarcodeList supplies controllers keyed by barcode type number. An unknown
        // type is ERR005 before any controller call, and controller errors are wrapped in a new
        // DeviceOperationException.
        final HashMap<Integer, Barcode.IController> barcodeTypes = Barcode.getBarcodeList(mBarcodeScanner);
        if (!barcodeTypes.containsKey(targetBarcodeType)) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        final Barcode.IController controller = barcodeTypes.get(targetBarcodeType);

        try {
            controller.setBarcodeEnabled(isEnable);
        } catch (BarcodeException | DeviceOperationException e) {
            e.printStackTrace();
            throw new DeviceOperationException(e);
        }
    }

    /**
     * check barcode enabled
     *
     * @param targetBarcodeType
     */
    public boolean getBarcodeEnabled(final int targetBarcodeType) {
        // Uses the same lookup as setBarcodeEnabled; an unknown type is ERR005 and a
        // BarcodeException is wrapped.
        final HashMap<Integer, Barcode.IController> barcodeTypes = Barcode.getBarcodeList(mBarcodeScanner);
        if (!barcodeTypes.containsKey(targetBarcodeType)) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        final Barcode.IController controller = barcodeTypes.get(targetBarcodeType);

        try {
            return controller.getBarcodeEnabled(targetBarcodeType);
        } catch (BarcodeException e) {
            throw new DeviceOperationException(e);
        }
    }

    //endregion

    // region e-paper

    public void initEPD() {
        // Runs after connecting. With no RFID scanner, mEPD stays null and the e-paper methods
        // become no-ops; a scanner that yields no e-paper object is ERR009.
        if (mRfidScanner == null) {
            return;
        }

        mEPD = mRfidScanner.getEPD();
        if (mEPD == null) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR009));
        }
    }

    /**
     * Creates the work image with width 1 to 296 and height 1 to 128, filled with colortype 1 for
     * white or 2 for black. Invalid arguments are ERR005, an SDK failure is ERR009, and without
     * e-paper the call returns silently.
     */
    public void createWorkPanel(int width, int height, int colortype) {
        WriteLogD("DBMODE:", "createWorkPanel:in");
        WriteLogD("DBMODE:", "createWorkPanel:width=" + width + " / height=" + height + " / color=" + colortype);
        if (mEPD == null) {
            return;
        }

        if (width < 1 || width > 296) {
            WriteLogE("DBMODE:", "createWorkPanel:Invalid width");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (height < 1 || height > 128) {
            WriteLogE("DBMODE:", "createWorkPanel:Invalid height");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }


        RFIDColor color;

        switch (colortype) {
            case 1:
                color = RFIDColor.WHITE;
                break;
            case 2:
                color = RFIDColor.BLACK;
                break;
            default:
                WriteLogE("DBMODE:", "createWorkPanel:Invalid color");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        try {
            mEPD.createWorkPanel(width, height, color);
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "createWorkPanel:RFIDScanner.EPD.createWorkPanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009));
        }
        WriteLogD("DBMODE:", "createWorkPanel:out");
    }

    /**
     * Draws data into the work panel at (xStart, yStart): x must be 0 to 295, y 0 to 127, and the
     * size is limited as in createWorkPanel. transparentColor 0, 1 and 2 select NONE, WHITE and
     * BLACK.
     */
    public void editWorkPanel(int xStart, int yStart, int width, int height, int transparentColor, int dataFormat, byte[] data) {
        WriteLogD("DBMODE:", "editWorkPanel(data):in");
        WriteLogD("DBMODE:", "editWorkPanel(data):x=" + xStart + " / y=" + yStart + " / width=" + width + " / height=" + height + " / tcolor=" + transparentColor + " / format=" + dataFormat + " / data(length)=" + (data == null ? 0 : data.length));
        if (mEPD == null) {
            return;
        }

        if (xStart < 0 || xStart > 295) {
            WriteLogE("DBMODE:", "editWorkPanel(data):Invalid x coordinate");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (yStart < 0 || yStart > 127) {
            WriteLogE("DBMODE:", "editWorkPanel(data):Invalid y coordinate");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (width < 1 || width > 296) {
            WriteLogE("DBMODE:", "editWorkPanel(data):Invalid width");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (height < 1 || height > 128) {
            WriteLogE("DBMODE:", "editWorkPanel(data):Invalid height");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (dataFormat != FORMAT_ORIGIN && dataFormat != FORMAT_MONO_BITMAP) {
            WriteLogE("DBMODE:", "editWorkPanel(data):Invalid format");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        RFIDColor color;

        switch (transparentColor) {
            case 0:
                color = RFIDColor.NONE;
                break;
            case 1:
                color = RFIDColor.WHITE;
                break;
            case 2:
                color = RFIDColor.BLACK;
                break;
            default:
                WriteLogE("DBMODE:", "editWorkPanel(data):Invalid tcolor");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        // In FORMAT_MONO_BITMAP the bytes must exist and start with "BM" or "MD", must decode to a
        // Bitmap of exactly width by height, and are then repacked by BitmapToBinaryData. In
        // FORMAT_ORIGIN they go to the panel as given.
        if (dataFormat == FORMAT_MONO_BITMAP) {
            if (data == null || data.length < 2) {
                WriteLogE("DBMODE:", "editWorkPanel(data):Data is not Bitmap format.");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            // Only the two leading characters are tested here; BitmapFactory decides below whether
            // the rest decodes.
            if (!((data[0] == 'B' && data[1] == 'M') || (data[0] == 'M' && data[1] == 'D'))) {
                WriteLogE("DBMODE:", "editWorkPanel(data):Data is not Bitmap format.");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                WriteLogE("DBMODE:", "editWorkPanel(data):Failed to create Bitmap object");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            } else {
                // A decoded image whose size differs from the arguments is ERR005, because the
                // packed data must match the area being drawn.
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    WriteLogE("DBMODE:", "editWorkPanel(data):bitmap size and argument size are different.(Bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight() + " argument:" + width + "x" + height);
                    throw new DeviceOperationException(mContext.getString(R.string.ERR005));
                }
            }
            data = BitmapToBinaryData(bitmap);
        }

        try {
            mEPD.editWorkPanel(xStart, yStart, width, height, color, data);
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "editWorkPanel(data):RFIDScanner.EPD.editWorkPanel failed:" + e.getErrorCode());
            // SDK failures are ERR009 with the SDK error code appended.
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        }
        WriteLogD("DBMODE:", "editWorkPanel(data):out");
    }

    /**
     * Takes the drawing size from the bitmap itself, so only position, transparency and the 296 by
     * 128 limits are checked.
     */
    public void editWorkPanel(int xStart, int yStart, int transparentColor, Bitmap bitmap) {
        WriteLogD("DBMODE:", "editWorkPanel(image):in");
        WriteLogD("DBMODE:", "editWorkPanel(image):x=" + xStart + " / y=" + yStart + " / tcolor=" + transparentColor + " / image size=" + (bitmap == null ? 0 : bitmap.getWidth()) + "x" + (bitmap != null ? bitmap.getHeight() : 0));
        if (mEPD == null) {
            return;
        }

        if (xStart < 0 || xStart > 295) {
            WriteLogE("DBMODE:", "editWorkPanel(image):Invalid x coordinate");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (yStart < 0 || yStart > 127) {
            WriteLogE("DBMODE:", "editWorkPanel(image):Invalid y coordinate");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (bitmap == null) {
            WriteLogE("DBMODE:", "editWorkPanel(image):Null image");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (bitmap.getWidth() < 1 || bitmap.getWidth() > 296) {
            WriteLogE("DBMODE:", "editWorkPanel(image):Invalid width");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (bitmap.getHeight() < 1 || bitmap.getHeight() > 128) {
            WriteLogE("DBMODE:", "editWorkPanel(image):Invalid height");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        RFIDColor color;

        switch (transparentColor) {
            case 0:
                color = RFIDColor.NONE;
                break;
            case 1:
                color = RFIDColor.WHITE;
                break;
            case 2:
                color = RFIDColor.BLACK;
                break;
            default:
                WriteLogE("DBMODE:", "editWorkPanel(image):Invalid tcolor");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        // Packs the bitmap the same way as the FORMAT_MONO_BITMAP path of the other overload.
        byte[] data = BitmapToBinaryData(bitmap);

        try {
            mEPD.editWorkPanel(xStart, yStart, bitmap.getWidth(), bitmap.getHeight(), color, data);
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "editWorkPanel(image):RFIDScanner.EPD.editWorkPanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        }
        WriteLogD("DBMODE:", "editWorkPanel(image):out");
    }

    /**
     * Packs pixels one bit each, row after row with no padding at row ends, most significant bit
     * first. A pixel whose RGB is exactly 000000 gives 1, any other colour gives 0, and alpha is
     * ignored. Example: 296 by 128 is 37888 pixels and 4736 bytes; 3 by 3 is 9 pixels and 2 bytes,
     * of which the second uses only its top bit.
     */
    private byte[] BitmapToBinaryData(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int imageSize = w * h; //The number of pixels(bit)
        int dataSize = imageSize / 8;  //Data Size(bit => byte)
        if (imageSize % 8 != 0) { //Count the fraction as one
            dataSize++;
        }
        byte[] data = new byte[dataSize];

        int[] color = new int[w];
        int bitOffset = 8;
        int byteOffset = 0;

        for (int y = 0; y < h; y++) {
            bitmap.getPixels(color, 0, w, 0, y, w, 1); //Get pixel colors for x width
            //MSB->LSB
            for (int x = 0; x < w; x++) {
                // Each byte is zeroed just before its first bit is written.
                if (bitOffset == 8) { //HEADER
                    data[byteOffset] = 0; //Initialize
                }
                // Decremented before use, so the bits of each byte are filled 7 down to 0.
                bitOffset--;

                // Masking with 0xFFFFFF drops the alpha byte, so a fully transparent black pixel
                // is still written as black.
                if ((color[x] & 0xFFFFFF) == 0x000000) { //Black
                    data[byteOffset] = (byte) (data[byteOffset] + (1 << bitOffset));
                }

                // After bit 0 the next pixel starts a new byte.
                if (bitOffset == 0) { //FOOTER
                    byteOffset++;
                    bitOffset = 8;
                }

                // Stops filling once the last byte is complete.
                if (byteOffset >= dataSize) { //End if offset exceeds the data size
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Writes the work panel to the e-paper tag addressed by epc, with a timeout that must not be
     * negative; an empty epc is ERR005 and the password is padded as elsewhere. A failed write is
     * ERR007 with the SDK code.
     */
    public void sendWorkPanel(String epc, String password, int timeout) {
        WriteLogD("DBMODE:", "sendWorkPanel:in");
        WriteLogD("DBMODE:", "sendWorkPanel:epc=" + epc + " / password=**** /timeout=" + timeout);
        if (mEPD == null) {
            return;
        }

        // Only the empty string is tested here.
        if ("".equals(epc)) {
            WriteLogE("DBMODE:", "sendWorkPanel:EPC is blank");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (timeout < 0) {
            WriteLogE("DBMODE:", "sendWorkPanel:Timeout is negative value");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (password.length() < 8) {
            String tmp = "";
            for (short i = 0; i < (8 - password.length()); i++) {
                tmp = tmp + "0";
            }
            password = tmp + password;
        }

        byte[] tid;
        byte[] pwd;
        try {
            tid = BinaryConverter.toBytes(epc);
            pwd = BinaryConverter.toBytes(password);
        } catch (NumberFormatException e) {
            WriteLogE("DBMODE:", "invalid number");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        //Force change settings to continuous 2
        RFIDScannerSettings settings = null;

        try {
            // Forces CONTINUOUS2 for the write; a failure is only logged and the write is still
            // tried.
            settings = mRfidScanner.getSettings();
            settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;
            mRfidScanner.setSettings(settings);
        } catch (RFIDException e) {
            WriteLogW("DBMODE:", "sendWorkPanel:Failed to change settings:" + e.getErrorCode());
        }

        try {
            mEPD.writeEpaper(0, pwd, tid, timeout);
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "sendWorkPanel:RFIDScanner.EPD.writeEpaper failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR007) + "(Error:" + e.getErrorCode() + ")");
        } finally {
            // Nothing was read to restore when the first settings read failed.
            if (settings != null) {
                try {
                    // Sets CONTINUOUS1, not the mode in force before the call.
                    settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
                    mRfidScanner.setSettings(settings);
                } catch (RFIDException e) {
                    WriteLogW("DBMODE:", "sendWorkPanel:Failed to restore settings:" + e.getErrorCode());
                }
            }
        }
        WriteLogD("DBMODE:", "sendWorkPanel:out");
    }

    /**
     * Stores the work panel in slot 1 to 4; slot 0 is rejected here, while the download and upload
     * methods accept 0 to 4.
     */
    public void saveEPDPanel(int panelIndex) {
        WriteLogD("DBMODE:", "saveEPDPanel:in");
        WriteLogD("DBMODE:", "saveEPDPanel:index=" + panelIndex);
        if (mEPD == null) {
            return;
        }

        // panelIndex must lie between 1 and 4 inclusive.
        if (panelIndex < 1 || panelIndex > 4) {
            WriteLogE("DBMODE", "saveEPDPanel:Invalid index");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }
        try {
            mEPD.savePanel(panelIndex);
        } catch (RFIDException e) {
            WriteLogE("DBMODE", "saveEPDPanel:RFIDScanner.EPD.savePanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        }
        WriteLogD("DBMODE:", "saveEPDPanel:out");
    }

    /**
     * Loads slot 1 to 4 into the work panel, with the same index range and error mapping as
     * saveEPDPanel.
     */
    public void loadEPDPanel(int panelIndex) {
        WriteLogD("DBMODE:", "loadEPDPanel:in");
        WriteLogD("DBMODE:", "loadEPDPanel:index=" + panelIndex);
        if (mEPD == null) {
            return;
        }

        if (panelIndex < 1 || panelIndex > 4) {
            WriteLogE("DBMODE", "loadEPDPanel:Invalid index");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }
        try {
            mEPD.loadPanel(panelIndex);
        } catch (RFIDException e) {
            WriteLogE("DBMODE", "loadEPDPanel:RFIDScanner.EPD.loadPanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        }
        WriteLogD("DBMODE:", "loadEPDPanel:out");
    }

    /**
     * Sends an image straight to panel slot 0 to 4, with the same size limits and
     * FORMAT_MONO_BITMAP conversion as the data overload of editWorkPanel.
     */
    public void downloadEPDPanel(int panelIndex, int width, int height, int dataFormat, byte[] data) {
        WriteLogD("DBMODE:", "downloadEPDPanel(data):in");
        WriteLogD("DBMODE:", "downloadEPDPanel(data):index=" + panelIndex + " / width=" + width + " / height=" + height + " / format=" + dataFormat + " / data(length)=" + (data == null ? 0 : data.length));
        if (mEPD == null) {
            return;
        }

        // Unlike saveEPDPanel and loadEPDPanel, index 0 is allowed here.
        if (panelIndex < 0 || panelIndex > 4) {
            WriteLogE("DBMODE:", "downloadEPDPanel(data):Invalid index");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (width < 1 || width > 296) {
            WriteLogE("DBMODE:", "downloadEPDPanel(data):Invalid width");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (height < 1 || height > 128) {
            WriteLogE("DBMODE:", "downloadEPDPanel(data):Invalid height");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (dataFormat != FORMAT_ORIGIN && dataFormat != FORMAT_MONO_BITMAP) {
            WriteLogE("DBMODE:", "downloadEPDPanel(data):Invalid format");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (dataFormat == FORMAT_MONO_BITMAP) {
            if (data == null || data.length < 2) {
                WriteLogE("DBMODE:", "downloadEPDPanel(data):Data is not Bitmap format.");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }
            if (!((data[0] == 'B' && data[1] == 'M') || (data[0] == 'M' && data[1] == 'D'))) {
                WriteLogE("DBMODE:", "downloadEPDPanel(data):Data is not Bitmap format");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                WriteLogE("DBMODE:", "downloadEPDPanel(data):Failed to create Bitmap object");
                throw new DeviceOperationException(mContext.getString(R.string.ERR005));
            } else {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    WriteLogE("DBMODE:", "downloadEPDPanel(data):bitmap size and argument size are different.(Bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight() + " argument:" + width + "x" + height);
                    throw new DeviceOperationException(mContext.getString(R.string.ERR005));
                }
            }
            data = BitmapToBinaryData(bitmap);
        }

        try {
            mEPD.downloadPanel(panelIndex, width, height, data);
        } catch (RFIDException e) {
            WriteLogE("DBMODE", "downloadPanel(data):RFIDScanner.EPD.downloadPanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        }
        WriteLogD("DBMODE:", "downloadEPDPanel(data):out");
    }

    /**
     * Packs the given bitmap with BitmapToBinaryData and downloads it into slot 0 to 4, taking
     * width and height from the image.
     */
    public void downloadEPDPanel(int panelIndex, Bitmap image) {
        WriteLogD("DBMODE:", "downloadEPDPanel(image):in");
        WriteLogD("DBMODE:", "downloadEPDPanel(image):index=" + panelIndex + " / image size=" + (image == null ? 0 : image.getWidth()) + "x" + (image != null ? image.getHeight() : 0));
        if (mEPD == null) {
            return;
        }

        if (panelIndex < 0 || panelIndex > 4) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):Invalid index");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (image == null) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):Null image");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (image.getWidth() < 1 || image.getWidth() > 296) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):Invalid width");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        if (image.getHeight() < 1 || image.getHeight() > 128) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):Invalid height");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        byte[] data = BitmapToBinaryData(image);

        try {
            mEPD.downloadPanel(panelIndex, image.getWidth(), image.getHeight(), data);
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):RFIDScanner.EPD.downloadPanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        }
        WriteLogD("DBMODE:", "downloadEPDPanel(image):out");
    }

    /**
     * Reads panel slot 0 to 4 and unpacks it with the layout BitmapToBinaryData writes: a set bit
     * becomes Color.BLACK and a clear one Color.WHITE, in an ARGB_8888 bitmap of the size the SDK
     * reports. SDK errors and any other exception while unpacking are both ERR009, the latter with
     * its message.
     */
    public Bitmap uploadEPDPanel(int panelIndex) {
        WriteLogD("DBMODE:", "uploadEPDPanel:in");
        WriteLogD("DBMODE:", "uploadEPDPanel:index=" + panelIndex);
        if (mEPD == null) {
            return null;
        }

        if (panelIndex < 0 || panelIndex > 4) {
            WriteLogE("DBMODE:", "uploadEPDPanel:Invalid index");
            throw new DeviceOperationException(mContext.getString(R.string.ERR005));
        }

        try {
            // The returned EPDBitmap supplies the width, height and packed bytes used below.
            RFIDScanner.EPDBitmap data = mEPD.uploadPanel(panelIndex);
            Bitmap image = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888);

            int width = image.getWidth();
            int height = image.getHeight();
            byte[] original = data.data;
            int[] color = new int[width];
            int bitOffset = 8;
            int byteOffset = 0;

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Bits are read from bit 7 down to bit 0 of each byte, matching the packing
                    // order.
                    bitOffset--;
                    if ((original[byteOffset] & (1 << bitOffset)) != 0) {
                        color[x] = Color.BLACK;
                    } else {
                        color[x] = Color.WHITE;
                    }

                    if (bitOffset == 0) {
                        byteOffset++;
                        bitOffset = 8;
                    }

                    if (byteOffset >= original.length) { //End if offset exceeds the data size
                        break;
                    }
                }
                image.setPixels(color, 0, width, 0, y, width, 1);
            }

            WriteLogD("DBMODE:", "uploadEPDPanel:out");
            return image;
        } catch (RFIDException e) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):RFIDScanner.EPD.uploadPanel failed:" + e.getErrorCode());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getErrorCode() + ")");
        } catch (Exception e) {
            WriteLogE("DBMODE:", "downloadEPDPanel(image):Failed to process" + e.getMessage());
            throw new DeviceOperationException(mContext.getString(R.string.ERR009) + "(Error:" + e.getMessage() + ")");
        }
    }

    // endregion

    @Override
    public void onRFIDDataReceived(CommScanner commScanner, RFIDDataReceivedEvent rfidDataReceivedEvent) {
        // The raw RSSI is in tenths and is divided by this: raw -655 gives -65.5, which the int
        // cast truncates toward zero to -65.
        final int CONVERT_RSSI = 10;
        WriteLogD("DBMODE:", "onRFIDDataReceived:in");
        // Each record of the event is handled on its own: hex EPC, optional SGTIN-96 decoding,
        // RSSI, hex data, then the once-only check before onTagScanned is posted.
        for (int i = 0; i < rfidDataReceivedEvent.getRFIDData().size(); i++) {
            StringBuilder sb = new StringBuilder();
            // EPC
            for (final byte b : rfidDataReceivedEvent.getRFIDData().get(i).getUII()) {
                // "%02X " followed by trim gives two upper-case hex digits per byte with no
                // separators: the bytes 0x30 and 0x0A give "300A".
                sb.append(String.format("%02X ", b).trim());
            }
            final String epc = sb.toString();

            Tag tag = null;

            // Decoding stays off until setTagDecode(true), and an EPC shorter than two characters
            // is never decoded.
            if (m_isTagDecode && epc.length() >= 2) {
                if (Tag.getEpcHeader(epc) == 0x30) {
                    // Only SGTIN96 is decoded
                    tag = SGTIN96Tag.parse(epc);
                }
            }
            // Copied to a final local so the posted lambda can capture it; it stays null when
            // decoding is off or the header is not 0x30.
            final Tag scannedTag = tag;

            // RSSI ( dbm = 10x )
            final int rssi = (int) ((short) rfidDataReceivedEvent.getRFIDData().get(i).getRSSI() / (float) CONVERT_RSSI);

            // DATA (as a hex string)
            byte[] dataBytes = rfidDataReceivedEvent.getRFIDData().get(i).getData();

            // The bank data is also rendered as upper-case hex without separators.
            StringBuilder data = new StringBuilder();
            for (byte dataByte : dataBytes) {
                data.append(String.format("%02X", dataByte));
            }
            final String hexData = data.toString();

            // Records are checked one by one, so with the once-only mode on, a duplicate inside
            // the same event is dropped as well.
            if (!existsEpcTable(epc)) {
                m_epcTable.add(epc);

                WriteLogD("DBMODE:", "onRFIDDataReceived:epc=" + epc + " / data=" + hexData);
                mHandlerForListener.post(() -> mScanListener.onTagScanned(epc, scannedTag, hexData, rssi));
            }
        }
        WriteLogD("DBMODE:", "onRFIDDataReceived:out");
    }

    @Override
    public void onBarcodeDataReceived(CommScanner commScanner, BarcodeDataReceivedEvent barcodeDataReceivedEvent) {
        // Posts every barcode in the event, then in one-shot mode sets mIsPostBarcodeData so that
        // later events return at once. Example: a one-shot scan that delivers two codes in its
        // first event still posts both.
        WriteLogD("DBMODE:", "onBarcodeDataReceived:in");

        if (mIsPostBarcodeData) {
            return;
        }

        final List<BarcodeData> barcodeDataList = barcodeDataReceivedEvent.getBarcodeData();

        for (final BarcodeData barcodeData : barcodeDataList) {
            // The SDK's symbology letter goes through convertAimToBarcodeType, so an unknown
            // letter is posted with type -1.
            final int barcodeType = convertAimToBarcodeType(barcodeData.getSymbologyDenso());

            WriteLogD("DBMODE:", "onRFIDDataReceived:barcodeType=" + barcodeType + " / barcodeData=" + BinaryConverter.toHexString(barcodeData.getData()));
            mHandlerForListener.post(() -> mScanListener.onReadBarcode(barcodeType, barcodeData.getData()));
        }

        // The flag is set only after the loop, which is why the whole first event is delivered.
        if (mBarcodeScanOneShot) {
            mIsPostBarcodeData = true;
        }

        WriteLogD("DBMODE:", "onBarcodeDataReceived:out");
    }

    /**
     * Does nothing in continuous mode; in one-shot mode it closes the barcode reader and, through
     * stopScanBarcode, the RFID scanner.
     */
    public void stopScanBarcodeOnRecieved() {
        WriteLogD("DBMODE:", "stopScanBarcodeOnRecieved:in");

        if (mBarcodeScanOneShot) {
            stopScanBarcode();
        }

        WriteLogD("DBMODE:", "stopScanBarcodeOnRecieved:out");
    }

    /**
     * Left-pads to at least eight hex digits before converting: "1F" becomes "0000001F" and yields
     * four bytes.
     */
    private static byte[] asByteArray(final String hexString) {
        return asByteArray(hexString, true);
    }

    /**
     * Converts two hex digits at a time into bytes in order, and (length + 1) / 2 rounds the byte
     * count up. Example: "3034" gives 0x30 and 0x34.
     */
    private static byte[] asByteArray(final String hexString, final boolean fillZero) {
        String hex = hexString;

        if (fillZero) {
            final StringBuilder strBulder = new StringBuilder(hex);
            int i = strBulder.length();
            while (i < 8) {
                strBulder.insert(0, '0');
                i++;
            }
            hex = strBulder.toString();
        }

        // The byte count is fixed from the string length after any padding.
        final int bytes = (hex.length() + 1) / 2;
        final byte[] b = new byte[bytes];

        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
        }

        return b;
    }

    /**
     * Closes the RFID scanner, ending any open inventory or read, and ignores the error. Every
     * setter calls it before setSettings, so an inventory started with startInventoryTag is no
     * longer running after a setting change.
     */
    private void disableTrigger() {
        // Disable scanner trigger.
        try {
            mRfidScanner.close();
        } catch (RFIDException e) {
        }
    }

    private void enableTrigger() {
    }

    /**
     * Removes the filter installed by setTagAccessMask; SDK errors are ignored.
     */
    public void clearTagAccessMask() {
        try {
            disableTrigger();
            mRfidScanner.clearFilter();
            enableTrigger();
        } catch (RFIDException e) {
        }
    }

    /**
     * Read by onRFIDDataReceived for each record, so a change applies from the next tag event on.
     */
    public void setTagDecode(boolean isTagDecode) {
        m_isTagDecode = isTagDecode;
    }

    public abstract void setRadioChannelEx(int channels, RFIDScannerSettings rs);

    public abstract int getRadioChannelEx(RFIDScannerSettings rs);

    /**
     * Keeps bits 0 to 5 and drops the rest; for the 1 to 63 that setRadioChannel lets through, the
     * value comes back unchanged. Example: 0x45 gives 5.
     */
    private static int convertChannelsToParam(int channels) {
        int param = 0;

        if ((channels & 1) != 0) {
            param |= 1;
        }

        if ((channels & 2) != 0) {
            param |= 2;
        }

        if ((channels & 4) != 0) {
            param |= 4;
        }

        if ((channels & 8) != 0) {
            param |= 8;
        }

        if ((channels & 16) != 0) {
            param |= 16;
        }

        if ((channels & 32) != 0) {
            param |= 32;
        }

        return param;
    }

    /**
     * The same six-bit mask in the other direction, used by getRadioChannel.
     */
    private static int convertChannelsFromParam(int param) {
        int value = 0;

        if ((param & 1) != 0) {
            value |= 1;
        }

        if ((param & 2) != 0) {
            value |= 2;
        }

        if ((param & 4) != 0) {
            value |= 4;
        }

        if ((param & 8) != 0) {
            value |= 8;
        }

        if ((param & 16) != 0) {
            value |= 16;
        }

        if ((param & 32) != 0) {
            value |= 32;
        }

        return value;
    }

    /**
     * Maps a one-letter symbology identifier to this library's barcode type number by exact,
     * case-sensitive comparison; any other string, including lower-case letters or longer codes,
     * gives -1.
     */
    public static int convertAimToBarcodeType(final String Aim) {
        if (Aim.equals("A")) {
            return 1;
        }
        if (Aim.equals("B")) {
            return 2;
        }
        if (Aim.equals("C")) {
            return 3;
        }
        if (Aim.equals("G")) {
            return 7;
        }
        if (Aim.equals("H")) {
            return 29;
        }
        if (Aim.equals("I")) {
            return 9;
        }
        if (Aim.equals("K")) {
            return 11;
        }
        if (Aim.equals("L")) {
            return 12;
        }
        if (Aim.equals("M")) {
            return 13;
        }

        if (Aim.equals("N")) {
            return 14;
        }
        if (Aim.equals("Q")) {
            return 17;
        }
        if (Aim.equals("R")) {
            return 18;
        }
        if (Aim.equals("S")) {
            return 19;
        }
        if (Aim.equals("W")) {
            return 23;
        }
        if (Aim.equals("X")) {
            return 24;
        }
        if (Aim.equals("Y")) {
            return 25;
        }
        if (Aim.equals("Z")) {
            return 26;
        }

        return -1;
    }

    /**
     * Closes any earlier log first so that reopening never leaves two writers; the new LogClass
     * reads its settings file in its constructor, before LogOpen decides whether a file is
     * written.
     */
    synchronized private void LogOpen() {
        LogClose();
        mLogClass = new LogClass(mContext);
        mLogClass.LogOpen();
    }

    /**
     * Setting mLogClass to null makes every later WriteLog call a no-op.
     */
    synchronized private void LogClose() {
        if (mLogClass == null) {
            return;
        }

        mLogClass.LogClose();
        mLogClass = null;

    }

    /**
     * The WriteLog methods are synchronized on this object, so lines from SDK threads and caller
     * threads do not interleave and a write cannot overlap LogClose clearing mLogClass. The first
     * argument is the one-letter level written at the start of the line.
     */
    synchronized void WriteLogW(String Tag, String Message) {
        if (mLogClass != null) {
            mLogClass.LogWrite("W", Tag, Message);
        }
    }

    synchronized void WriteLogD(String Tag, String Message) {
        if (mLogClass != null) {
            mLogClass.LogWrite("D", Tag, Message);
        }
    }

    synchronized void WriteLogE(String Tag, String Message) {
        if (mLogClass != null) {
            mLogClass.LogWrite("E", Tag, Message);
        }
    }

    synchronized void WriteLogF(String Tag, String Message) {
        if (mLogClass != null) {
            mLogClass.LogWrite("F", Tag, Message);
        }
    }

    synchronized void WriteLogI(String Tag, String Message) {
        if (mLogClass != null) {
            mLogClass.LogWrite("I", Tag, Message);
        }
    }

    synchronized void WriteLogV(String Tag, String Message) {
        if (mLogClass != null) {
            mLogClass.LogWrite("V", Tag, Message);
        }
    }

    /**
     * Holds the optional file log. The constructor reads the settings file in the app's external
     * Documents directory, LogOpen prunes old files and opens a new timestamped one only when
     * RfidExtensionLog is enabled, and LogWrite appends flushed lines. The SDK log level and
     * output values are parsed and clamped but are only exposed through the two accessors.
     */
    class LogClass {
        Context mCtx;
        private static final boolean ENABLE_RFID_EXTENSION_LOG_DEFAULT = false;
        private static final int SDK_LOGLEVEL_DEFAULT = 2;
        private static final int SDK_LOGOUTPUT_DEFAULT = 1;
        private static final int MAX_LOGFILE_COUNT_DEFAULT = 20;
        private FileWriter mLogWritter;
        private static final String LOG_SETTINGS_FILE_NAME = "/RFIDExtensionSP1.ini";
        boolean enableRfidExtensionLog = ENABLE_RFID_EXTENSION_LOG_DEFAULT;
        int maxLogFileCount = MAX_LOGFILE_COUNT_DEFAULT;
        int sdkLogLevel = SDK_LOGLEVEL_DEFAULT;
        int sdkLogOutput = SDK_LOGOUTPUT_DEFAULT;
        /**
         * A settings line has to start with one of these keys, with the value right after the
         * colon; for example the line "LogFileCountMax:5" keeps five files.
         */
        private static final String KEY_ENABLE_RFID_EXTENSION_LOG = "RfidExtensionLog:";
        private static final String KEY_MAX_LOGFILE_COUNT = "LogFileCountMax:";
        private static final String KEY_SDK_LOGLEVEL = "SdkLogLevel:";
        private static final String KEY_SDK_LOGOUTPUT = "SdkLogOutput:";
        private LogFileFilter mLogFileFilter = new LogFileFilter();

        public LogClass(Context context) {
            super();
            mCtx = context;
            Init();
        }

        /**
         * Defaults are restored first, so a missing file or an unreadable value leaves logging
         * off, 20 files, SDK level 2 and output 1.
         */
        private void Init() {
            String path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + LOG_SETTINGS_FILE_NAME;
            File settingsFile = new File(path);

            Reset();

            //If file does not exist, return
            if (!settingsFile.exists()) {
                return;
            }

            try (BufferedReader br = new BufferedReader(new FileReader(path))) {
                String s = null;
                while ((s = br.readLine()) != null) {
                    // indexOf equal to 0 means the line starts with the key; everything after the
                    // key is the value, so a value with surrounding spaces fails parseInt and is
                    // skipped.
                    if (s.indexOf(KEY_ENABLE_RFID_EXTENSION_LOG) == 0) {

                        String num = s.substring(KEY_ENABLE_RFID_EXTENSION_LOG.length());

                        try {
                            // A number turns logging on when it is non-zero; a non-number turns it
                            // on only for "true" in any case and otherwise leaves the earlier
                            // value.
                            enableRfidExtensionLog = Integer.parseInt(num) != 0;
                        } catch (NumberFormatException e1) {
                            //Mode("true" or "false")
                            if (num.compareToIgnoreCase("true") == 0) {
                                enableRfidExtensionLog = true;
                            }
                        }
                        continue;
                    } else if (s.indexOf(KEY_MAX_LOGFILE_COUNT) == 0) {
                        String num = s.substring(KEY_MAX_LOGFILE_COUNT.length());

                        try {
                            // maxLogFileCount is not clamped here; DeleteLogFile treats a negative
                            // count as 0.
                            maxLogFileCount = Integer.parseInt(num);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        continue;
                    } else if (s.indexOf(KEY_SDK_LOGLEVEL) == 0) {
                        String num = s.substring(KEY_SDK_LOGLEVEL.length());
                        try {
                            sdkLogLevel = Integer.parseInt(num);
                            // The SDK level is clamped into 0 to 3, so 7 becomes 3 and -1 becomes
                            // 0.
                            if (sdkLogLevel < 0) {
                                sdkLogLevel = 0;
                            } else if (sdkLogLevel > 3) {
                                sdkLogLevel = 3;
                            }

                        } catch (NumberFormatException e) {
                            continue;
                        }
                    } else if (s.indexOf(KEY_SDK_LOGOUTPUT) == 0) {
                        String num = s.substring(KEY_SDK_LOGOUTPUT.length());
                        try {
                            sdkLogOutput = Integer.parseInt(num);
                            // The SDK output is clamped into 0 to 2.
                            if (sdkLogOutput < 0) {
                                sdkLogOutput = 0;
                            } else if (sdkLogOutput > 2) {
                                sdkLogOutput = 2;
                            }
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void Reset() {
            enableRfidExtensionLog = ENABLE_RFID_EXTENSION_LOG_DEFAULT;
            maxLogFileCount = MAX_LOGFILE_COUNT_DEFAULT;
            sdkLogLevel = SDK_LOGLEVEL_DEFAULT;
            sdkLogOutput = SDK_LOGOUTPUT_DEFAULT;
        }

        /**
         * Keeps at most maxLogFileCount files accepted by LogFileFilter in the logs folder, one
         * fewer when logging is on so that the file LogOpen is about to create still fits.
         * Example: 20 allowed, logging on, 25 files present gives maxLog 19, and the 6 oldest are
         * deleted.
         */
        private void DeleteLogFile() {
            String folderName = mCtx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/logs";
            File folder = new File(folderName);
            if (!folder.exists()) {
                return;
            }
            String[] files = folder.list(mLogFileFilter);

            // Files that LogFileFilter rejects are neither counted nor deleted.
            int maxLog = maxLogFileCount;

            //Makes room for passing the new file
            if (enableRfidExtensionLog) {
                maxLog -= 1;
            }

            if (maxLog < 0) {
                maxLog = 0;
            }

            if (files.length <= maxLog) {
                return;
            }

            List<String> sortList = new ArrayList<String>();

            for (String file : files) {
                sortList.add(file);
            }

            //Sort in ascending order, oldest first
            Collections.sort(sortList, (s, t1) -> {
                // Orders by the timestamp between "log_" and the first dot, parsed with the same
                // pattern LogOpen writes; a name that does not parse compares as equal.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

                Date date1;
                Date date2;
                try {
                    date1 = sdf.parse(s.substring(4, s.indexOf('.')));

                    date2 = sdf.parse(t1.substring(4, t1.indexOf('.')));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }

                long diff = date1.getTime() - date2.getTime();
                return Long.signum(diff);
            });

            //Delete old file
            for (int i = 0; i < sortList.size() - maxLog; i++) {
                // After the ascending sort the first entries are the oldest, so exactly size minus
                // maxLog of them are removed.
                File f = new File(folderName + "/" + sortList.get(i));
                f.delete();
            }
        }

        /**
         * Open file
         */
        public void LogOpen() {
            // Pruning runs even when logging is off, so old logs are trimmed to the configured
            // count at every open.
            LogClose();
            DeleteLogFile();
            String fname = null;

            //Skip, if logs not to be output to the file
            if (!enableRfidExtensionLog) {
                return;
            }

            String path = mCtx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/logs";
            File logDir = new File(path);

            if (!logDir.exists()) {
                logDir.mkdir();
            } else {
                // When the logs path exists, the loop steps through logs, logs_1, logs_2 and so on
                // until it meets a directory or an unused name, and that directory is created if
                // missing.
                int count = 1;
                fname = path;
                while (true) {
                    logDir = new File(fname);

                    if (!(logDir.exists())) {
                        break;
                    }

                    if (logDir.isDirectory()) {
                        break;
                    }
                    fname = path + "_" + count;
                    count++;
                }

                logDir = new File(fname);

                if (!logDir.exists()) {
                    logDir.mkdir();
                }
            }


            // The name carries the creation time to the millisecond in the pattern that
            // LogFileFilter and DeleteLogFile expect.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
            fname = path + "/log_" + dateFormat.format(date) + ".log";

            try {
                // If the writer cannot be created, it stays null and LogWrite drops every line.
                mLogWritter = new FileWriter(fname);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Flushing
         */
        public void LogClose() {
            // Flushes and closes, then clears the writer, so a second call returns at once.
            if (mLogWritter == null) {
                return;
            }

            try {
                mLogWritter.flush();
                mLogWritter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mLogWritter = null;
        }

        /**
         * Output process.
         *
         * @param Message Log message.
         */
        public void LogWrite(String level, String Tag, String Message) {
            // Without an open writer, lines are dropped.
            if (mLogWritter == null) {
                return;
            }

            Date date = new Date(System.currentTimeMillis());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");

            Thread thread = Thread.currentThread();
            long tid = -1;
            if (thread != null) {
                tid = thread.getId();
            }
            // Each line holds the level, the time as yyyy/MM/dd HH:mm:ss:SSS, TID and the thread
            // id, the tag and the message, such as "D <time> TID:12: DBMODE:: dispose:in".
            // Flushing after every line keeps the file complete up to the last write if the
            // process ends.
            StringBuffer sb = new StringBuffer();
            sb.append(level);
            sb.append(" ");
            sb.append(dateFormat.format(date));
            sb.append(" TID:");
            sb.append(tid);
            sb.append(": ");
            sb.append(Tag);
            sb.append(": ");
            sb.append(Message);
            sb.append("\n");

            try {
                mLogWritter.write(sb.toString());
                mLogWritter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int sdkLogLevel() {
            return sdkLogLevel;
        }

        int sdkLogOutput() {
            return sdkLogOutput;
        }

        /**
         * Accepts only regular files named log_ with eight digits, an underscore, six digits, an
         * underscore, one to three digits and .log, which covers the names LogOpen creates.
         */
        class LogFileFilter implements FilenameFilter {
            public boolean accept(File dir, String file) {
                //check "log_[8digits]_[6digits]_[free length digits].log"
                if (file.matches("log_[0-9]{8}_[0-9]{6}_[0-9]{1,3}.log") == true) {
                        File f = new File(dir.getAbsolutePath() + "/" + file);
                    return f.isFile();
                }
                return false;
            }
        }
    }
}
