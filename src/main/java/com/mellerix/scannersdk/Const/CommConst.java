package com.mellerix.scannersdk.Const;

import java.util.UUID;

/**
 * Constants and enums shared by the scanner classes.
 */
public class CommConst {
    /** Serial Port Profile service UUID, used for the RFCOMM socket. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Connection state: CLAIMED after open, CLOSED after close, CLOSE_WAIT after the link drops. */
    public enum ScannerStatus { UNKNOWN, CLAIMED, CLOSED, CLOSE_WAIT }

    public enum ScannerKeyName { TRIGGER }

    public enum ScannerKeyStatus { RELEASE, PRESS }

    /** Remaining battery: VBAT 1, 2 and 3. */
    public enum CommBattery { UNDER10, UNDER40, OVER40 }

    public enum CommScannerType { TYPE_UNKNOWN, TYPE_1D, TYPE_2D, TYPE_RFID, TYPE_2D_RFID }

    public enum CommBuzzerType { B1, B2, B3 }

    public enum CommLEDType { LED1, LED2, LED3, LED4 }

    public enum CommLEDColor { RED, ORANGE, BLUE, GREEN }

    /** What PINIT resets: 00 to 04. */
    public enum CommInitType { COMM_PARAMS, BT_PARAMS, RFID_PARAMS, ALL_PARAMS, BARCODE_PARAMS }

    /** Auto link profile mode: RFUALPS / RFUALPG field 01, 00 to 02. */
    public enum AutoLinkProfileType { OFF, ON_MODE1, ON_MODE2 }
}
