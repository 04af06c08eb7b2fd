package jp.co.galmemex.biz.util.rfid.reader;

import jp.co.galmemex.biz.util.rfid.tag.Tag;

public interface OnScanStateChangedListener {

    /**
     * @param epcData     EPC as upper-case hex
     * @param otherData   the decoded tag, or null
     * @param barcodeData tag memory read with the EPC, as hex ("" for a plain inventory)
     * @param prc         RSSI in dBm
     */
    void onTagScanned(String epcData, Tag otherData, String barcodeData, float prc);

    void onScanTriggerStateChanged(boolean triggerOn);

    void onScannerEvent(String eventString);

    void onReadBarcode(int barcodeType, byte[] barcodeData);
}
