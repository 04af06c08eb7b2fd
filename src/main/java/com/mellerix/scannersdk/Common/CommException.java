/*
 * Checked exception for communication operations; its message is taken from the ErrorCode, which
 * callers can read back to tell failures apart.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Exception.ErrorCode;

public class CommException extends Exception {
    private final ErrorCode errorCode;

    public CommException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
