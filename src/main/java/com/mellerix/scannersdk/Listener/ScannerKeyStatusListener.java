package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommKeyStatusChangedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

public interface ScannerKeyStatusListener {
    void onScannerKeyStatusChanged(CommScanner scanner, CommKeyStatusChangedEvent event);
}
