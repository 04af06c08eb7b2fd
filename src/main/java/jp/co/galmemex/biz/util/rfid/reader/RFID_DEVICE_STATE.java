package jp.co.galmemex.biz.util.rfid.reader;

/**
 * Link state of a reader device.
 */
public enum RFID_DEVICE_STATE {
    Connected,
    Disconnected
}
