package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Called on CommManager's accept thread for each scanner that connects to the phone.
 */
public interface ScannerAcceptStatusListener {
    void OnScannerAppeared(CommScanner scanner);
}
