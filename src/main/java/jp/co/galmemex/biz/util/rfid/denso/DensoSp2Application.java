/*
 * Keeps the hand-off between the NFC connection activity and the reader connection in the
 * application object. It has a scanner slot guarded by a lock, and a three-state flag where null
 * means still waiting, true means connected and false means failed.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import android.app.Application;

import com.mellerix.scannersdk.Common.CommScanner;

import java.util.concurrent.atomic.AtomicReference;

public class DensoSp2Application extends Application {
    private final AtomicReference<Boolean> mIsNfcActivityFinished = new AtomicReference<>(null);
    private CommScanner mScanner = null;
    private final Object mScannerMutex = new Object();
    public void setScanner(CommScanner commScanner) {
        synchronized (mScannerMutex) {
            mScanner = commScanner;
        }
    }

    /**
     * Takes the stored scanner and empties the slot in one locked step, so a stored scanner is
     * handed out at most once.
     */
    public CommScanner getScannerAndReset() {
        synchronized (mScannerMutex) {
            CommScanner commScanner = mScanner;
            mScanner = null;
            return commScanner;
        }
    }

    public void setIsNfcActivityFinished(boolean isFinished) {
        mIsNfcActivityFinished.set(isFinished);
    }

    public void resetIsNfcActivityFinished() {
        mIsNfcActivityFinished.set(null);
    }

    public Boolean getIsNfcActivityFinished() {
        return mIsNfcActivityFinished.get();
    }

}
