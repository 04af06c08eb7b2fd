package com.mellerix.scannersdk.RFID;

/**
 * Auto link profile parameters: RFUALPS / RFUALPG fields 02, 03 and 04.
 */
public class RFIDScannerAutoLinkProfileSettings {
    public int sequence = 0;
    public int minQ = 0;
    public int maxQ = 0;
}
