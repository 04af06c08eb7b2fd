/*
 * Checked exception for RFID operations; it keeps its ErrorCode and uses that code's fixed text as
 * its message.
 */
package com.mellerix.scannersdk.RFID;

import com.mellerix.scannersdk.Exception.ErrorCode;

public class RFIDException extends Exception {
    private final ErrorCode errorCode;

    public RFIDException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
