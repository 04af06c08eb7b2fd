package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.CommStatusChangedEvent;

/**
 * Called on the thread that opens or closes the session.
 */
public interface ScannerStatusListener {
    void onScannerStatusChanged(CommScanner scanner, CommStatusChangedEvent event);
}
