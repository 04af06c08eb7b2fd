package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;

public interface ScannerAcceptStatusListener {
    void OnScannerAppeared(CommScanner scanner);
}
