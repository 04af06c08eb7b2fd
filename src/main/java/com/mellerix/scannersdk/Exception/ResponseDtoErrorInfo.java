/*
 * Maps one reply to an ErrorCode once, in the constructor. It checks in order: the transport
 * timeout, then a NOT_SUPPORT marker anywhere in the reply text, then the numeric status.
 */
package com.mellerix.scannersdk.Exception;

import com.mellerix.scannersdk.Dto.ResponceDto;

/**
 * Classifies a reply: a timeout, a "NOT_SUPPORT" reply, or the status field
 * ("&lt;NAME&gt;,&lt;8 hex digits&gt;,...") that CommandBuilder.receptionCommand stores as errorCode.
 */
public class ResponseDtoErrorInfo {
    private final ErrorCode errorCode;

    public ResponseDtoErrorInfo(ResponceDto dto) {
        if (dto.errorCode == ResponseErrorCode.TIMEOUT.getCode()) {
            errorCode = ErrorCode.COMMUNICATION_TIMEOUT;
        } else if (dto.responce != null && dto.responce.contains("NOT_SUPPORT")) {
            errorCode = ErrorCode.NOT_SUPPORT_COMMAND;
        } else {
            errorCode = fromStatus(dto.errorCode);
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static ErrorCode fromStatus(int status) {
        // Example: status field 0000000A parses to 10 and gives INVALID_FILE; 0000000D gives
        // UNKNOWN.
        switch (status) {
            case 0x00: return ErrorCode.NONE;
            case 0x01: return ErrorCode.INVALID_COMMAND;
            case 0x02: return ErrorCode.INVALID_STATUS;
            case 0x03: return ErrorCode.EXECUTE;
            case 0x04: return ErrorCode.SCANNER_CHARGING;
            case 0x05: return ErrorCode.SCANNER_TRIGGER_MODE;
            case 0x06: return ErrorCode.SCANNER_TEMP_ERROR;
            case 0x07: return ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY;
            case 0x08: return ErrorCode.INVALID_MODEL;
            case 0x09: return ErrorCode.INVALID_VERSION;
            case 0x0A: return ErrorCode.INVALID_FILE;
            case 0x0B: return ErrorCode.SCANNER_WRITE_FIRMWARE;
            case 0x0C: return ErrorCode.SCANNER_INCOMPLETE_UPGRADE;
            default: return ErrorCode.UNKNOWN;
        }
    }
}
