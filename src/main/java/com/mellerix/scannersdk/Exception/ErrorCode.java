/*
 * Lists the errors the SDK can report, each with a fixed English message that getErrorMessage
 * returns. ResponseDtoErrorInfo picks a constant for each reply, and RFIDException passes the
 * message on to Exception.
 */
package com.mellerix.scannersdk.Exception;

/**
 * Errors the SDK reports, from a reply's status, a tag-operation result or the SDK itself.
 */
public enum ErrorCode {
    NONE("No error."),
    /**
     * ResponseDtoErrorInfo gives UNKNOWN for any status outside 0x00 to 0x0C. That includes the -1
     * that receptionCommand stores when the status field is not hex.
     */
    UNKNOWN("Unknown error."),
    INVALID_STATUS("The command is not allowed in the current state."),
    INVALID_COMMAND("The command or one of its parameters is invalid."),
    NOT_SUPPORT_COMMAND("The scanner does not support the command."),
    /**
     * Chosen when a reply's errorCode equals ResponseErrorCode.TIMEOUT (-2); this is checked
     * before the reply text or the status.
     */
    COMMUNICATION_TIMEOUT("No reply from the scanner in time."),
    SESSION_NOT_ESTABLISHED("The session with the scanner could not be established."),
    HANDSHAKE_INVALID_FORMAT("The scanner information has an invalid format."),
    HANDSHAKE_NO_REQUIRED_ITEM("The scanner information lacks a required item."),
    CLOSE_TIMEOUT("The session could not be closed."),
    INVALID_FILE("The file is invalid."),
    INVALID_MODEL("The firmware is for another model."),
    INVALID_VERSION("The firmware version is invalid."),
    SCANNER_WRITE_FIRMWARE("The scanner failed to write the firmware."),
    SCANNER_INCOMPLETE_UPGRADE("The firmware upgrade is incomplete."),
    SCANNER_CHARGING("The scanner is charging."),
    SCANNER_EPD_LOST("The e-paper tag was lost."),
    SCANNER_EPD_CHARGE_TIMEOUT("The e-paper tag did not charge in time."),
    SCANNER_EPD_OPERATION_TIMEOUT("The e-paper operation timed out."),
    ACCESS_OUT_OF_RANGE_MEMORY("The tag memory access is out of range."),
    SCANNER_ACCESS_LOCK_MEMORY("The tag memory is locked."),
    SCANNER_WRITE_LOCK_KILL_TIMEOUT("No tag answered the write, lock or kill in time."),
    SCANNER_WRITE_LOCK_KILL_UNKNOWN("The write, lock or kill failed for an unknown reason."),
    SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY("Not enough power to write the memory."),
    SCANNER_TRIGGER_MODE("The command is not allowed in the current trigger mode."),
    SCANNER_TEMP_ERROR("The scanner temperature is out of range."),
    EXECUTE("The scanner failed to execute the command."),
    INVALID_RESPONSE("The reply from the scanner is invalid.");

    /**
     * Fixed for each constant; it also becomes the exception message in RFIDException.
     */
    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
