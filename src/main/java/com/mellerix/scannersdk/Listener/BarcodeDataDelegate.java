package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

public interface BarcodeDataDelegate {
    void onBarcodeDataReceived(CommScanner scanner, BarcodeDataReceivedEvent event);
}
