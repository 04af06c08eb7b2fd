package com.mellerix.scannersdk.RFID;

/**
 * Which optional fields the reader puts in its tag reports: RFURFS / RFURFG fields 00 to 06 and 08.
 */
public class RFIDScannerResponse {
    /** Tag report format (wire 00 / 01). */
    public enum Format { BINARY, TEXT }

    public Format format = Format.BINARY;
    public boolean pc = false;
    public boolean rssi = false;
    public boolean antenna = false;
    public boolean polarization = false;
    public boolean ch = false;
    public boolean phase = false;
    public boolean autolinkprofile = false;
}
