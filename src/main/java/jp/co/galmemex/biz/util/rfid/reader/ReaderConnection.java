package jp.co.galmemex.biz.util.rfid.reader;

/**
 * A connection to a reader device.
 */
public interface ReaderConnection {

    /**
     * Closes the connection and releases the device.
     */
    void dispose();
}
