package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;

/**
 * Called on the SDK's reader thread; the next frame waits until it returns.
 */
public interface RFIDDataDelegate {
    void onRFIDDataReceived(CommScanner scanner, RFIDDataReceivedEvent event);
}
