package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommKeyStatusChangedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Called on a new thread for each key event.
 */
public interface ScannerKeyStatusListener {
    void onScannerKeyStatusChanged(CommScanner scanner, CommKeyStatusChangedEvent event);
}
