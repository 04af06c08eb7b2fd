/*
 * Event payload holding the scanner connection status that changed, fixed when the event is built.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Const.CommConst;

public class CommStatusChangedEvent {
    private final CommConst.ScannerStatus status;

    public CommStatusChangedEvent(CommConst.ScannerStatus status) {
        this.status = status;
    }

    public CommConst.ScannerStatus getStatus() {
        return status;
    }
}
