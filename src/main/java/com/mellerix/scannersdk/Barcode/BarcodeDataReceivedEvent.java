/*
 * Carries the barcode records delivered together in one data event; the list is stored as given.
 */
package com.mellerix.scannersdk.Barcode;

import java.util.List;

public class BarcodeDataReceivedEvent {
    private final List<BarcodeData> barcodeData;

    public BarcodeDataReceivedEvent(List<BarcodeData> barcodeData) {
        this.barcodeData = barcodeData;
    }

    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }
}
