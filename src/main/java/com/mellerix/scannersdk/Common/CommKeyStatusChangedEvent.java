/*
 * Event payload naming a scanner key and the state it moved to, such as TRIGGER going to PRESS or
 * RELEASE; both values are fixed at construction.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Const.CommConst;

public class CommKeyStatusChangedEvent {
    private final CommConst.ScannerKeyName keyName;
    private final CommConst.ScannerKeyStatus keyStatus;

    public CommKeyStatusChangedEvent(CommConst.ScannerKeyName keyName, CommConst.ScannerKeyStatus keyStatus) {
        this.keyName = keyName;
        this.keyStatus = keyStatus;
    }

    public CommConst.ScannerKeyName getKeyName() {
        return keyName;
    }

    public CommConst.ScannerKeyStatus getKeyStatus() {
        return keyStatus;
    }
}
