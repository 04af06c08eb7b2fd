/*
 * Callback handed a reader's link state: Connected or Disconnected.
 */
package jp.co.galmemex.biz.util.rfid.reader;

public interface OnReaderStateChangedListener {

    void onReaderStateChanged(RFID_DEVICE_STATE readerState);
}
