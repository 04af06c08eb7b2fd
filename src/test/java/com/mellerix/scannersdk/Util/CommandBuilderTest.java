package com.mellerix.scannersdk.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mellerix.scannersdk.Dto.ResponceDto;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CommandBuilderTest {
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void crcIsCcittFalse() {
        assertEquals(0x29B1, CRC16.CRC16CCITT(ascii("123456789")));
        // An unsigned result: the high bit must not sign-extend.
        assertEquals(0xB915, CRC16.CRC16CCITT(ascii("A")));
    }

    @Test
    public void commandFrameMatchesTheProtocolExample() {
        assertArrayEquals(ascii("\u0002000013OTHRCMU166F\u0003"), CommandBuilder.sendCommond("CMU"));
    }

    @Test
    public void receptionTakesPayloadAndStatusFromTheFrame() {
        byte[] frame = CommandBuilder.frame("OTHR", ascii("RFUPNLU,00000002,0001,0008,\u0002"));
        ResponceDto dto = CommandBuilder.receptionCommand(new String(frame, StandardCharsets.UTF_8), frame);
        assertEquals("RFUPNLU,00000002,0001,0008,\u0002", dto.responce);
        assertArrayEquals(ascii("RFUPNLU,00000002,0001,0008,\u0002"), dto.responseBinary);
        assertEquals(2, dto.errorCode);
    }
}
