/*
 * Wraps one delivery of tag reads for RFIDDataDelegate; the list is held as passed.
 */
package com.mellerix.scannersdk.RFID;

import java.util.List;

public class RFIDDataReceivedEvent {
    private final List<RFIDData> rfidData;

    public RFIDDataReceivedEvent(List<RFIDData> rfidData) {
        this.rfidData = rfidData;
    }

    public List<RFIDData> getRFIDData() {
        return rfidData;
    }
}
