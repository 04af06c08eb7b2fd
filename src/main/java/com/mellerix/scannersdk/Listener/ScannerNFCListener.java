package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Called on the thread that delivers the NFC tag; prepared is false, with no scanner, when the tag
 * holds no Bluetooth address.
 */
public interface ScannerNFCListener {
    void onScannerPrepared(CommScanner scanner, boolean prepared);
}
