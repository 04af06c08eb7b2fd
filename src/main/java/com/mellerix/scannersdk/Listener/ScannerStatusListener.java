package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.CommStatusChangedEvent;

public interface ScannerStatusListener {
    void onScannerStatusChanged(CommScanner scanner, CommStatusChangedEvent event);
}
