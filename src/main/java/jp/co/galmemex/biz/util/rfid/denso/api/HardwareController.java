/*
 * Bridges a barcode/RFID reader connection to an external-service stub. connect or nfcConnect
 * first gets Android permissions, then builds a reader connection through
 * Sp1ReaderConnection.getInstance, passing this object as both the state listener and the trigger
 * listener. The reader then calls back into this object. onReaderStateChanged is the only place
 * that sets mIsConnected. The tag, barcode, trigger and scanner callbacks each package their data
 * as an event and post it through the stub. Tag and barcode callbacks are dropped until a
 * Connected state has arrived, and dispose clears the connection field so that a later connect can
 * build a new one.
 */
package jp.co.galmemex.biz.util.rfid.denso.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.rfid.R;
import jp.co.galmemex.biz.util.rfid.RequestPermissionActivity;
import jp.co.galmemex.biz.util.rfid.denso.Sp1ReaderConnection;
import jp.co.galmemex.biz.util.rfid.denso.reader.AbstractSpReaderConnection;
import jp.co.galmemex.biz.util.rfid.reader.DeviceOperationException;
import jp.co.galmemex.biz.util.rfid.reader.OnReaderStateChangedListener;
import jp.co.galmemex.biz.util.rfid.reader.OnScanStateChangedListener;
import jp.co.galmemex.biz.util.rfid.reader.RFID_DEVICE_STATE;
import jp.co.galmemex.biz.util.rfid.reader.ReaderConnection;
import jp.co.galmemex.biz.util.rfid.tag.Tag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the scan listener and the state listener for the one reader connection it creates.
 */
public class HardwareController implements OnScanStateChangedListener, OnReaderStateChangedListener {

    /**
     * Null means no connection object exists. connect and nfcConnect return early while it is
     * non-null, so dispose must clear it before a new connection can be made.
     */
    private ReaderConnection mReaderConnection = null;
    /**
     * Only the reader's state callback sets this, never connect itself. It stays false after
     * connect returns until the reader reports Connected.
     */
    private boolean mIsConnected = false;
    private final Context mContext;
    private final ExternalServiceStub mStub;
    /**
     * onTagScanned compares this with 0xF001 to decide whether to add a printable-ASCII decoding
     * of the EPC. It starts at 0, so no decoding is added until setDecodeTagEPC changes it.
     */
    private int mDecodeTagEPCType = 0;

    /**
     * Stub protocol thresholds. From version 2 on, tag events are posted as maps instead of JSON
     * text. From version 3 on, the permission screen is launched through reverseInvoke.
     */
    private static final int BIZ_HT_POST_EVENT_MAP_SUPPORT_VERSION = 2;
    private static final int BIZ_HT_REVERSE_INVOKE_SUPPORT_VERSION = 3;

    public HardwareController(ExternalServiceStub stub) {
        Log.w("HardwareController", "HardwareController init");

        // The stub's context is kept for resource strings and for the permission helper calls.
        mContext = stub.getContext();
        mStub = stub;
    }

    /* コントロールインターフェースメソッド */

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Leaves mIsConnected untouched, so the flag only turns false when the reader reports
     * Disconnected.
     */
    public void dispose() {
        if (mReaderConnection != null) {
            mReaderConnection.dispose();
        }
        mReaderConnection = null;
    }

    /**
     * On protocol 3 or later, the stub is asked to start the permission activity. On older
     * protocols, the activity is started locally and this thread waits for it. Either way, the
     * result is the grant state read afterwards.
     */
    private boolean requestAndroidPermission() {

        if (mStub.getUsingProtocolVersion() >= BIZ_HT_REVERSE_INVOKE_SUPPORT_VERSION) {
            Map<String, String> startParams = new HashMap<>();
            startParams.put("packageName", "jp.co.galmemex.biz.util.rfid.denso");
            startParams.put("className", "jp.co.galmemex.biz.util.rfid.RequestPermissionActivity");

            mStub.reverseInvoke("startActivityForResult", startParams);
        }
        else {
            RequestPermissionActivity.startPermissionRequest(mContext);
            RequestPermissionActivity.waitForPermissionRequested(mContext);
        }

        return RequestPermissionActivity.isAllPermissionGranted(mContext);
    }

    /**
     * Connect to the device.
     *
     * @param deviceName Address of the bluetooth.
     * @param permitReconnection Whether to permit the reconnection.
     */
    public void connect(String deviceName, boolean permitReconnection) {

        // The permission check runs before the connection checks, so a denied permission reports
        // ERR012 even when a reader is already connected.
        if (requestAndroidPermission() == false){
            throw new DeviceOperationException(mContext.getString(R.string.ERR012));
        }

        if (mIsConnected) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR001));
        }

        // A connection object that exists but has not yet reported Connected makes a repeated call
        // return silently instead of failing with ERR001.
        if (mReaderConnection != null)
        {
            return;
        }
        mReaderConnection = Sp1ReaderConnection.getInstance(mContext, deviceName, this /* state */, this /* trigger */, permitReconnection, true /* Bluetooth */);
    }

    /**
     * Connect to RFID controller by NFC.
     * @param timeoutOfConnect Connection timeout
     * @param permitReconnection Whether to permit the reconnection.
     */
    public void nfcConnect(int timeoutOfConnect, boolean permitReconnection) {
        Log.d(HardwareController.class.getSimpleName() + ".nfcConnect", "start");

        if (requestAndroidPermission() == false){
            throw new DeviceOperationException(mContext.getString(R.string.ERR012));
        }

        if (mIsConnected) {
            Log.d("Device Connection Status", "Connected");
            throw new DeviceOperationException(mContext.getString(R.string.ERR001));
        }

        if (mReaderConnection != null) {
            return;
        }

        // 接続時間が5秒～10秒以外を入力された場合
        if (timeoutOfConnect < Sp1ReaderConnection.NFC_TIMEOUT_MIN || timeoutOfConnect > Sp1ReaderConnection.NFC_TIMEOUT_MAX) {
            // デフォルトの接続時間とする
            timeoutOfConnect = 5000;
        }

        // By this point the timeout is within the NFC bounds or has been replaced by 5000. For
        // example, an input of 30000 is logged as 5000ms.
        Log.d("NFC Connect Timeout", String.valueOf(timeoutOfConnect) + "ms");

        // MacAddressの不要なNFC接続のため、MacAddressパラメータ指定は空文字列とする
        Sp1ReaderConnection spReaderConnection = Sp1ReaderConnection.getInstance(
                mContext, "", this /* state */, this /* trigger */,
                false /* isSlave */, false /* No Bluetooth */);
        // The NFC connect runs before the field is assigned. If it throws, mReaderConnection stays
        // null and a retry is not stopped by the early return.
        spReaderConnection.nfcConnect(timeoutOfConnect, permitReconnection);

        mReaderConnection = spReaderConnection;

        Log.d(HardwareController.class.getSimpleName() + ".nfcConnect", "end");
    }

    /**
     * Disconnect from the device.
     *
     */
    public void disconnect() {
        // Needs a reported Connected state. A connection still waiting for that state gives ERR004
        // and is kept, and only dispose drops it.
        if (!mIsConnected) {
            throw new DeviceOperationException(mContext.getString(R.string.ERR004));
        }
        dispose();
    }

    //ReaderConnection-trigger-Listener
    @Override
    public void onTagScanned(String epcData, Tag decodedTag, String tagData, float rssi) {
        // Scans that arrive before the reader reports Connected are discarded.
        if (!mIsConnected) {
            return;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        // The EPC and the optional user data are upper-cased before posting, and rssi is stored as
        // the float received.
        result.put("epc", epcData.toUpperCase());
        result.put("rssi", rssi);
        if (tagData != null) {
            result.put("data", tagData.toUpperCase());
        }
        // toBytesDecode throws NumberFormatException for a non-hex or odd-length EPC, and that
        // exception leaves this callback before anything is posted.
        if (this.mDecodeTagEPCType == (0xF001)) {
            result.put("decodedata", new String(toBytesDecode(epcData.toUpperCase())));
        }
        if (decodedTag != null ) {
            // The decoded tag writes its own fields into the same map after the base keys have
            // been put.
            decodedTag.writeToJSON(result);
        }
        // A stub below the map-event version takes the event with its detail as JSON text.
        if (mStub.getUsingProtocolVersion() >= BIZ_HT_POST_EVENT_MAP_SUPPORT_VERSION) {
            mStub.postEvent("ReadTag",result);
        } else {
            mStub.postEvent(new EventInfo("ReadTag", new JSONObject(result).toString()));
        }
    }

    @Override
    public void onScanTriggerStateChanged(boolean triggerOn) {

        // Posted as a JSON-text event for every protocol version and whether or not the reader is
        // connected. pressed is 1 or 0.
        JSONObject detial = new JSONObject();
        try {
            detial.put("pressed", triggerOn ? 1 : 0);
        } catch (JSONException e) {
        }
        EventInfo eventInfo = new EventInfo("TriggerChanged",detial.toString());
        mStub.postEvent(eventInfo);

    }

    //ReaderConnection-state-Listener
    @Override
    public void onReaderStateChanged(RFID_DEVICE_STATE readerState) {
        Log.d("onReaderStateChanged","in");
        // Any state other than Connected or Disconnected is reported as "Finding" and leaves
        // mIsConnected unchanged.
        String readerStateString = "Finding";
        switch ( readerState) {
            case Connected:
                mIsConnected = true;
                readerStateString = "Connected";
                break;
            case Disconnected:
                mIsConnected = false;
                readerStateString = "Disconnected";
                break;
        }

        JSONObject detial = new JSONObject();
        try {
            detial.put("state", readerStateString);
        } catch (JSONException e) {
        }
        EventInfo eventInfo = new EventInfo("DeviceStateChanged",detial.toString());
        // The connection flag is updated above even when the stub's protocol version is 0 and no
        // event is posted.
        if (mStub.getUsingProtocolVersion() > 0) {
            mStub.postEvent(eventInfo);
        }
    }

    //ScannerEvent-Listener
    @Override
    public void onScannerEvent(String eventString) {

        // Forwards the reader's event string unchanged inside a JSON detail, without checking the
        // connection flag.
        JSONObject detial = new JSONObject();
        try {
            detial.put("event", eventString);
        } catch (JSONException e) {
        }
        EventInfo eventInfo = new EventInfo("ExternalServiceEvent",detial.toString());
        mStub.postEvent(eventInfo);

    }

    //BarcodeScanListener
    @Override
    public void onReadBarcode(int barcodeType, byte[] barcodeData) {
        if (!mIsConnected) {
            return;
        }
        JSONObject detial = new JSONObject();
        try {
            // data decodes the bytes with the platform default charset. rawdata carries them as
            // Base64, so the exact bytes survive.
            detial.put("type", String.valueOf(barcodeType));
            detial.put("data", new String(barcodeData));
            detial.put("rawdata", Base64.encodeToString(barcodeData, Base64.DEFAULT));
        } catch (JSONException e) {
        }
        EventInfo eventInfo = new EventInfo("ReadBarcode",detial.toString());
        mStub.postEvent(eventInfo);

        // Barcode scanning is stopped after each posted read, so one read is delivered per scan.
        getReaderConnection().stopScanBarcodeOnRecieved();
    }

    /**
     * Returns null when no connection object exists.
     */
    public AbstractSpReaderConnection getReaderConnection() {
        return (AbstractSpReaderConnection)mReaderConnection;
    }

    public void setDecodeTagEPC(int decodetagepcType) {
        this.mDecodeTagEPCType = decodetagepcType;
    }

    /**
     * Decodes a hex string into bytes, replacing non-printable ASCII bytes with 'X'.
     */
    public static byte[] toBytesDecode(String str) {
        // Worked example: "41 42" skips the space and yields 0x41 and 0x42, giving "AB". "0A"
        // yields 0x0A, which becomes 'X'. "414" throws. An empty string returns an empty array.
        int i = 0;
        int n;
        boolean lowNibble = false;
        byte last;
        byte oct = 0;
        byte val;
        ByteArrayOutputStream aos = new ByteArrayOutputStream();
        // Even-numbered digits store a high nibble in oct. Each following digit completes one
        // output byte.
        for (; i < str.length(); i++) {
            int chr = str.charAt(i);
            if (Character.isWhitespace(str.charAt(i))) {
                continue;
            }
            if (chr >= '0' && chr <= '9') {
                n = chr - '0';
            } else if (str.charAt(i) >= 'A' && str.charAt(i) <= 'F') {
                n = chr - 'A' + 10;
            } else if (str.charAt(i) >= 'a' && str.charAt(i) <= 'f') {
                n = chr - 'a' + 10;
            } else {
                throw new NumberFormatException();
            }
            val = (byte) (n & 0xF);
            if (lowNibble) {
                // last is a signed byte, so values 0x80 and above are negative. They fail the 0x20
                // to 0x7E test and are written as 'X'.
                last = (byte) ((oct & 0xFF) | (val & 0xFF));
                if (last >= ' ' && last <= '~') {
                    aos.write(last);
                } else {
                    aos.write('X');
                }
                oct = 0;
            } else {
                oct = (byte) (val << 4);
            }
            lowNibble = !lowNibble;
        }
        // A leftover high nibble means the string had an odd number of hex digits.
        if (lowNibble) {
            throw new NumberFormatException();
        }
        return aos.toByteArray();
    }
}
