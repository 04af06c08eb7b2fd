package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;

public interface ScannerNFCListener {
    void onScannerPrepared(CommScanner scanner, boolean prepared);
}
