/*
 * Tests how ResponseDtoErrorInfo turns a response into an ErrorCode. classify frames a payload
 * with CommandBuilder.frame, parses it back with receptionCommand and classifies the resulting
 * ResponceDto, so every case goes through framing and parsing as well.
 */
package com.mellerix.scannersdk.Exception;

import static org.junit.Assert.assertEquals;

import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Util.CommandBuilder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ResponseDtoErrorInfoTest {
    private static ErrorCode classify(String payload) {
        byte[] frame = CommandBuilder.frame("OTHR", payload.getBytes(StandardCharsets.US_ASCII));
        // The frame is passed both as decoded text and as raw bytes, the two forms
        // receptionCommand takes.
        ResponceDto dto = CommandBuilder.receptionCommand(new String(frame, StandardCharsets.UTF_8), frame);
        return new ResponseDtoErrorInfo(dto).getErrorCode();
    }

    @Test
    public void timeoutDtoWithoutReplyIsCommunicationTimeout() {
        // A bare ResponceDto holding only the TIMEOUT code, with no reply parsed into it, must map
        // to COMMUNICATION_TIMEOUT.
        ResponceDto dto = new ResponceDto();
        dto.errorCode = ResponseErrorCode.TIMEOUT.getCode();
        assertEquals(ErrorCode.COMMUNICATION_TIMEOUT, new ResponseDtoErrorInfo(dto).getErrorCode());
    }

    @Test
    public void notSupportWinsOverTheStatusField() {
        // NOT_SUPPORT gives NOT_SUPPORT_COMMAND both after an ID field and as the whole payload.
        assertEquals(ErrorCode.NOT_SUPPORT_COMMAND, classify("ID,NOT_SUPPORT"));
        assertEquals(ErrorCode.NOT_SUPPORT_COMMAND, classify("NOT_SUPPORT"));
    }

    @Test
    public void statusFieldMapsPerTheWireTable() {
        // The second field is read as a hex status: 0 through C map one by one to the codes below,
        // while D, FFFFFFFF and non-hex text all give UNKNOWN.
        assertEquals(ErrorCode.NONE, classify("VBAT,00000000,3"));
        assertEquals(ErrorCode.INVALID_COMMAND, classify("RFUPS,00000001"));
        assertEquals(ErrorCode.INVALID_STATUS, classify("RFUI,00000002"));
        assertEquals(ErrorCode.EXECUTE, classify("RFUPNLS,00000003"));
        assertEquals(ErrorCode.SCANNER_CHARGING, classify("RFUI,00000004"));
        assertEquals(ErrorCode.SCANNER_TRIGGER_MODE, classify("RFUW,00000005"));
        assertEquals(ErrorCode.SCANNER_TEMP_ERROR, classify("RFUI,00000006"));
        assertEquals(ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY, classify("RFUW,00000007"));
        assertEquals(ErrorCode.INVALID_MODEL, classify("SYSMDFY2,00000008"));
        assertEquals(ErrorCode.INVALID_VERSION, classify("SYSMDFY2,00000009"));
        assertEquals(ErrorCode.INVALID_FILE, classify("SYSMDFY2,0000000A"));
        assertEquals(ErrorCode.SCANNER_WRITE_FIRMWARE, classify("SYSMDFY2,0000000B"));
        assertEquals(ErrorCode.SCANNER_INCOMPLETE_UPGRADE, classify("SYSMDFY2,0000000C"));
        assertEquals(ErrorCode.UNKNOWN, classify("RFUI,0000000D"));
        assertEquals(ErrorCode.UNKNOWN, classify("RFUI,FFFFFFFF"));
        assertEquals(ErrorCode.UNKNOWN, classify("RFUI,garbage"));
    }
}
