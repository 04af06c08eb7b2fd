/*
 * Runs as a short-lived screen that gets a claimed scanner and reports the outcome through the
 * application's shared flag and scanner slot. On resume it first tries the scanner saved from an
 * earlier success, and otherwise starts NFC discovery and waits for the prepared callback. Once
 * the window has focus, a main-thread timer ends the attempt as failed after the timeout. The
 * prepared callback and the timer race through mIsResult, so only the first one reports, and each
 * stops NFC before finishing.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.mellerix.scannersdk.Common.CommException;
import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Listener.ScannerNFCListener;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.galmemex.biz.util.rfid.R;
import jp.co.galmemex.biz.util.rfid.reader.DeviceOperationException;

public class NfcConnectActivity extends AppCompatActivity implements ScannerNFCListener {
    private final String LAST_CONNECT_DEVICE = "LAST_CONNECT_DEVICE";
    private int mTimeout = 0;
    private Handler mTimerHandler = null;
    private Runnable mTimerRunnable = null;
    private final AtomicBoolean mIsResult = new AtomicBoolean(false);
    private DensoSp2Application mDensoSp2App;
    private boolean mConnectLastDevice = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("NFC Method Act.onCreate", "start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_connection);
        mDensoSp2App = (DensoSp2Application)getApplicationContext();
        Intent intent = getIntent();
        // Timeout in milliseconds for the timer set up in onWindowFocusChanged; it is 5000 when
        // the intent carries no value.
        mTimeout = intent.getIntExtra(Sp1ReaderConnection.NFC_TIMEOUT, 5000);
        mConnectLastDevice = intent.getBooleanExtra(Sp1ReaderConnection.CONNECT_LAST_DEVICE,true);
        mIsResult.set(false);
        Log.d("NFC Method Act.onCreate", "end");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved scanner that claims successfully ends the activity at once without starting NFC,
        // while a failed claim falls through to discovery.
        if (mConnectLastDevice) {
            if (connectLastDevice()) {
                finish();
                return;
            }
        }
        try {
            CommManager.addNFCListener(this);
            CommManager.startNFC(this);
        } catch (Exception ex) {
            // If the listener or NFC cannot be started, false is reported so that the polling loop
            // in nfcConnect stops instead of waiting for a result that never comes.
            Log.w("NFC EventAct", "[Error]" + ex.getMessage());
            finishNfcAndRemoveListener();
            mDensoSp2App.setIsNfcActivityFinished(false);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The timer is started only while the activity is not finishing, so a resume that already
        // finished through the saved device posts no timeout.
        if (hasFocus && isFinishing() == false) {
            mTimerHandler = new Handler(Looper.getMainLooper());
            mTimerRunnable = () -> {
                if (mIsResult.get()) return;
                mIsResult.set(true);
                finishNfcAndRemoveListener();
                mDensoSp2App.setIsNfcActivityFinished(false);
                finish();
            };
            mTimerHandler.postDelayed(mTimerRunnable, mTimeout);
        }
    }

    /**
     * NFCスキャン準備完了イベント
     */
    @Override
    public void onScannerPrepared(CommScanner scanner, boolean prepared) {
        Log.d("NFC EventAct", "[Event]onScannerPrepared:in");
        if (mIsResult.get()) return;
        // Cancelling the pending timer keeps it from reporting false and finishing again after
        // this callback has produced a result.
        if (mTimerRunnable != null) {
            mTimerHandler.removeCallbacks(mTimerRunnable);
            mTimerRunnable = null;
        }
        mIsResult.set(true);
        finishNfcAndRemoveListener();
        try {
            if (prepared == false) {
                throw new DeviceOperationException();
            }
            claimAndSetScanner(scanner);
            String jsonStr = scanner.toJson();
            // The claimed scanner is saved as JSON in this activity's private preferences for
            // connectLastDevice to read on the next attempt, and commit writes it before finish
            // runs.
            SharedPreferences data = getPreferences(MODE_PRIVATE);
            data.edit().putString(LAST_CONNECT_DEVICE, jsonStr).commit();
        } catch (CommException | DeviceOperationException e) {
            Log.w("NFC EventAct", "[Error]" + e.getMessage());
            mDensoSp2App.setIsNfcActivityFinished(false);
        } finally {
            finish();
            Log.d("NFC EventAct", "[Event]onScannerPrepared:out");
        }
    }

    private void finishNfcAndRemoveListener() {
        CommManager.removeNFCListener(this);
        CommManager.endNFC(this);
    }

    private boolean connectLastDevice() {
        SharedPreferences data = getPreferences(MODE_PRIVATE);
        String jsonStr = data.getString(LAST_CONNECT_DEVICE, "");
        // An empty stored string, meaning nothing was saved yet, and JSON that fromJson turns into
        // null both return false, so onResume falls back to NFC discovery.
        if (jsonStr != null && !jsonStr.isEmpty()) {
            CommScanner commScanner = CommScanner.fromJson(jsonStr);
            if (commScanner != null) {
                try {
                    claimAndSetScanner(commScanner);
                    return true;
                } catch (CommException | DeviceOperationException e) {
                    Log.w("NFC EventAct", "[Error]" + e.getMessage());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The scanner is stored before the flag becomes true, because nfcConnect stops polling as soon
     * as it sees true and then takes the scanner from the application.
     */
    private void claimAndSetScanner(CommScanner scanner) throws CommException {
        scanner.claim();
        mDensoSp2App.setScanner(scanner);
        mDensoSp2App.setIsNfcActivityFinished(true);
    }

}
