package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Called on the SDK's reader thread; the next frame waits until it returns.
 */
public interface BarcodeDataDelegate {
    void onBarcodeDataReceived(CommScanner scanner, BarcodeDataReceivedEvent event);
}
