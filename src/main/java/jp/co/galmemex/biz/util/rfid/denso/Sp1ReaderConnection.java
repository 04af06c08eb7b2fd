/*
 * Connects an SP1 reader over NFC by handing the work to NfcConnectActivity and blocking until it
 * reports through DensoSp2Application. It then attaches the claimed scanner's barcode and RFID
 * parts through the base class setters. One instance is kept in a static field, and getInstance
 * returns it until resetInstance clears it. The other overrides read and write the radio channel
 * on a settings object, and map auto-link profile numbers 0 to 2 to the SDK's profile types and
 * back.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Const.CommConst.AutoLinkProfileType;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.RFID.RFIDException;
import com.mellerix.scannersdk.RFID.RFIDScanner;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.galmemex.biz.util.rfid.R;
import jp.co.galmemex.biz.util.rfid.denso.reader.AbstractSpReaderConnection;
import jp.co.galmemex.biz.util.rfid.reader.DeviceOperationException;
import jp.co.galmemex.biz.util.rfid.reader.OnReaderStateChangedListener;
import jp.co.galmemex.biz.util.rfid.reader.OnScanStateChangedListener;
import jp.co.galmemex.biz.util.rfid.reader.RFID_DEVICE_STATE;

public class Sp1ReaderConnection extends AbstractSpReaderConnection {
    private static final String TAG = "Sp1ReaderConnection";
    private final Context m_ctx;
    /**
     * Kept until resetInstance, which the failure path of nfcConnect also calls through dispose.
     */
    private static Sp1ReaderConnection m_instance;

    public static final String NFC_TIMEOUT = "NFC_TIMEOUT";

    public static final String NFC_TAG_PREFIX_EVENT = "NFC Event";

    public static final String NFC_TAG_PREFIX_METHOD = "NFC Method ";

    public static final String CONNECT_LAST_DEVICE = "CONNECT_LAST_DEVICE";

    public static final int NFC_TIMEOUT_MIN = 5000;

    public static final int NFC_TIMEOUT_MAX = 10000;

    private Sp1ReaderConnection(Context ctx, String address,
                                OnReaderStateChangedListener stateListener,
                                OnScanStateChangedListener scanListener, boolean isSlave){
        super(ctx,address,stateListener,scanListener,isSlave);
        m_ctx = ctx;
    }

    private Sp1ReaderConnection(Context ctx,
                                OnReaderStateChangedListener stateListener,
                                OnScanStateChangedListener scanListener) {
        super(ctx, stateListener, scanListener);
        m_ctx = ctx;
    }

    /**
     * An existing instance is returned whatever arguments are passed. Only when none exists does
     * isBluetooth choose between the constructor taking an address and slave mode and the one for
     * NFC.
     */
    public static Sp1ReaderConnection getInstance(Context ctx, String address,
                                                  OnReaderStateChangedListener stateListener,
                                                  OnScanStateChangedListener scanListener, boolean isSlave,
                                                  boolean isBluetooth){
        Log.d("NFC Method .getInstance", "getInstance start");
        if(Objects.nonNull(m_instance)){
            Log.d("Instance State", "getInstance end(Not Create)");
            return m_instance;
        } else if(isBluetooth){
            m_instance = new Sp1ReaderConnection(ctx, address, stateListener, scanListener, isSlave);
            Log.d("Instance State", "getInstance end(Create New Instance For Bluetooth)");
            return m_instance;
        }else{
            m_instance = new Sp1ReaderConnection(ctx, stateListener, scanListener);
            Log.d("Instance State", "getInstance end(Create New Instance For NFC)");
            return m_instance;
        }
    }

    /**
     * インスタンス解放処理
     *
     * 本クラスのインスタンスを解放します。
     */
    public static void resetInstance(){
        Log.d("resetInstance", "Start");
        m_instance = null;
        Log.d("resetInstance", "End");
    }

    /**
     * SP1でのNFC接続処理
     */
    @Override
    public void nfcConnect(int timeout, boolean isLastDeviceConnection) {
        Log.d("NFC Method .nfcConnect", "start");

        // Clearing the flag to null and dropping any stored scanner before the activity starts
        // makes the loop below wait for this attempt's result, not a leftover one.
        DensoSp2Application app = (DensoSp2Application)m_ctx.getApplicationContext();
        app.resetIsNfcActivityFinished();
        app.getScannerAndReset();

        // NFC処理用に一時的にActivityを立ち上げる
        Intent intent =  new Intent(m_ctx, NfcConnectActivity.class);
        intent.putExtra(NFC_TIMEOUT, timeout);
        intent.putExtra(CONNECT_LAST_DEVICE, isLastDeviceConnection);
        // NEW_TASK lets the activity start from a context that is not itself an activity, such as
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_ctx.startActivity(intent);
        //NFC処理の終了を本処理でも待つ
        while (Objects.isNull(app.getIsNfcActivityFinished())) {
            // The calling thread blocks, checking every 100 ms, with no limit of its own. It
            // returns only once the activity sets the flag to true or false through a result, a
            // failure or its timer.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked before the try below, so dispose is not
                // called on that path.
                throw new RuntimeException(e);
            }
        }
        try {
            //NFC処理で接続失敗した場合
            if (!app.getIsNfcActivityFinished()) {
                Log.d("NFC Connect Result", "Failure");
                // This exception is caught by the catch below and replaced, so a failed NFC
                // attempt reaches the caller as ERR003 rather than NFC001.
                throw new DeviceOperationException(m_ctx.getString(R.string.NFC001));
            }

            //接続成功した場合
            //外部I/F用のリスナ
            Log.d("NFC Connect Result", "Success");
            // The flag is cleared right after success is read, which leaves the application ready
            // for the next attempt.
            app.resetIsNfcActivityFinished();
            getReaderStateChangedListener().onReaderStateChanged(RFID_DEVICE_STATE.Connected);
            // The scanner is taken out of the application here, so from now on it belongs to this
            // connection alone.
            CommScanner commScanner = app.getScannerAndReset();
            //ScannerStatusListenerの設定
            commScanner.addStatusListener(getSP2ScannerStatusListener());
            //ScannerKeyStatusListenerの設定
            commScanner.addKeyStatusListener(getSP2ScannerKeyStatusListener());
            //接続したScannerを保持
            setCommScanner(commScanner);
            //リーダーの種類(SP1用)を保持
            setSP2Flag(commScanner);
            BarcodeScanner sp2Bcr = commScanner.getBarcodeScanner();
            sp2Bcr.setDataDelegate(this);
            setBarcodeScanner(sp2Bcr);
            // SP2 RFID設定
            RFIDScanner sp2Rfid = commScanner.getRFIDScanner();
            sp2Rfid.setDataDelegate(this);
            setRFIDScanner(sp2Rfid);
            initEPD();
            //リーダーのトリガー設定処理
            RFIDScannerSettings rfidScannerSettings = sp2Rfid.getSettings();
            rfidScannerSettings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
            rfidScannerSettings.scan.sessionInit = true;
            sp2Rfid.setSettings(rfidScannerSettings);
        } catch (RFIDException | DeviceOperationException e) {
            Log.d("NFC Method .nfcConnect", "NFC_Connect:error "+ e.getMessage());
            // dispose closes a scanner already taken over and drops the singleton, so the next
            // getInstance builds a fresh connection.
            dispose();
            throw new DeviceOperationException(m_ctx.getString(R.string.ERR003));
        }
        Log.d("NFC Method .nfcConnect", "end");
    }

    /**
     * Maps profile numbers to SDK types: 0 is OFF, 1 is ON_MODE1 and 2 is ON_MODE2; the same table
     * serves lookups in both directions.
     */
    private final Map<Integer, AutoLinkProfileType> mProfileModes = new HashMap<Integer, AutoLinkProfileType>() {{
        put(0, AutoLinkProfileType.OFF);
        put(1, AutoLinkProfileType.ON_MODE1);
        put(2, AutoLinkProfileType.ON_MODE2);
    }};

    @Override
    public void setRadioChannelEx(int channel, RFIDScannerSettings rfidScannerSettings) {
        // Only the passed settings object is changed; nothing is sent to the reader here, and the
        // channel value is not range-checked.
        Log.d(TAG, "setRadioChannelEx start");

        //チャンネル情報の設定
        rfidScannerSettings.scan.channel2 = channel;

        Log.d(TAG, "setRadioChannelEx end");
    }

    @Override
    public int getRadioChannelEx(RFIDScannerSettings rfidScannerSettings) {
        // The channel comes from the settings object passed in rather than from the reader, so it
        // reflects only what that object holds.
        Log.d(TAG, "setRadioChannelEx start");
        //チャンネル情報の取得
        return (int)rfidScannerSettings.scan.channel2;
    }

    @Override
    public void setAutoLinkProfileEx(int mode, RFIDScanner sp2Rfid) throws RFIDException {
        Log.d(TAG, "setAutoLinkProfileEx start");
        // Any mode outside 0 to 2, for example 3, throws DeviceOperationException with ERR005
        // before the reader is touched. That exception is unchecked, since the throws clause names
        // only RFIDException.
        if (!mProfileModes.containsKey(mode)){
            throw new DeviceOperationException(m_ctx.getString(R.string.ERR005));
        }
        sp2Rfid.setAutoLinkProfileEx(mProfileModes.get(mode));
        Log.d(TAG, "setAutoLinkProfileEx end");
    }

    @Override
    public int getAutoLinkProfileEx(RFIDScanner sp2Rfid) throws RFIDException {
        Log.d(TAG, "getAutoLinkProfileEx start");
        AutoLinkProfileType profile = sp2Rfid.getAutoLinkProfileEx();
        // Does a reverse lookup by scanning the table: ON_MODE2 gives 2, and a type with no entry
        // gives -1.
        for (Map.Entry<Integer, AutoLinkProfileType> entry : mProfileModes.entrySet()) {
            if (entry.getValue() != profile) continue;
            return entry.getKey();
        }
        return -1; // 該当なし
    }
}
