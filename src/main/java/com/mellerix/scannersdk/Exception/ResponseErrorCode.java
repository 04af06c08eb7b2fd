package com.mellerix.scannersdk.Exception;

/**
 * Transport-level reply status that never travels on the wire.
 */
public enum ResponseErrorCode {
    TIMEOUT(-2);

    private final int code;

    ResponseErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
