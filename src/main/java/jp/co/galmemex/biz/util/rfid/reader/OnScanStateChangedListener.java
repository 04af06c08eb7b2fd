package jp.co.galmemex.biz.util.rfid.reader;

import jp.co.galmemex.biz.util.rfid.tag.Tag;

public interface OnScanStateChangedListener {

    /**
     * @param epcData     EPC as upper-case hex
     * @param decodedTag  the decoded tag, or null
     * @param tagData     tag memory read with the EPC, as hex ("" for a plain inventory)
     * @param rssi        RSSI in dBm
     */
    void onTagScanned(String epcData, Tag decodedTag, String tagData, float rssi);

    void onScanTriggerStateChanged(boolean triggerOn);

    void onScannerEvent(String eventString);

    void onReadBarcode(int barcodeType, byte[] barcodeData);
}
