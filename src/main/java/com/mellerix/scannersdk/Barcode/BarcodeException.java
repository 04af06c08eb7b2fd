/*
 * Checked exception for barcode operations; its message is taken from the ErrorCode, which callers
 * can read back to tell failures apart.
 */
package com.mellerix.scannersdk.Barcode;

import com.mellerix.scannersdk.Exception.ErrorCode;

public class BarcodeException extends Exception {
    private final ErrorCode errorCode;

    public BarcodeException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
