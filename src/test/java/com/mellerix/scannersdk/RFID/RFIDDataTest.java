/*
 * Tests RFIDData's parsing of RFIB frames built by rfib and of comma-separated text records. The
 * boolean constructor arguments select which optional fields are present, and the PC word decides
 * how many of the bytes after the length belong to the UII, the rest being read data. Records too
 * short for what they declare yield an empty UII.
 */
package com.mellerix.scannersdk.RFID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mellerix.scannersdk.Util.CommandBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RFIDDataTest {
    static final byte[] EPC = hex("E20000000000000000000001");

    /**
     * Two hex digits per byte; with an odd length the last digit is dropped by the division.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /** An RFIB frame: the name, a comma, then the given binary fields. */
    static byte[] rfib(String name, String fieldsHex) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.writeBytes((name + ",").getBytes(StandardCharsets.US_ASCII));
        payload.writeBytes(hex(fieldsHex));
        return CommandBuilder.frame("RFIB", payload.toByteArray());
    }

    @Test
    public void inventoryRecordOfTheProtocolExample() {
        byte[] frame = rfib("RFUI", "00000000" + "0C00" + "E20000000000000000000001" + "A8FD" + "0030" + "01" + "01" + "0000");
        // 47 bytes, with the four ASCII CRC characters at offsets 42 to 45, just before the
        // closing byte.
        assertEquals(47, frame.length);
        assertEquals("880F", new String(frame, 42, 4, StandardCharsets.US_ASCII));

        RFIDData data = new RFIDData(frame, true, true, true, true, true, false, false, false);
        assertArrayEquals(EPC, data.getUII());
        assertEquals(0, data.getData().length);
        // A8FD is read little-endian as the signed 16-bit value 0xFDA8, which is -600.
        assertEquals(-600, data.getRSSI());
        // Little-endian 0030 gives PC 0x3000, whose top five bits say 6 words, covering all 12 EPC
        // bytes and leaving read data empty.
        assertEquals(0x3000, data.getPC());
        assertEquals(1, data.getAntenna());
        assertEquals(1, data.getPolarization());
        assertEquals(0, data.getIndex());
        assertEquals(RFIDData.RFIDResult.OK, data.getResult());
    }

    @Test
    public void pcSplitsUiiFromReadDataAndFlagsPlaceTheFields() {
        // No index; PC 0x1000 gives a 4-byte UII; channel and phase come before the result.
        byte[] frame = rfib("RFUR", "0600" + "11223344AABB" + "0010" + "02" + "03" + "07" + "09" + "0302");
        RFIDData data = new RFIDData(frame, false, true, false, true, true, true, true, false);
        assertArrayEquals(hex("11223344"), data.getUII());
        assertArrayEquals(hex("AABB"), data.getData());
        assertEquals(0x1000, data.getPC());
        assertEquals(2, data.getAntenna());
        assertEquals(3, data.getPolarization());
        assertEquals(RFIDData.RFIDResult.FAILURE, data.getResult());
    }

    @Test
    public void recordRunningIntoTheCrcLeavesTheUiiEmpty() {
        // Length 0D00 declares 13 bytes while only the 12-byte EPC follows, so the fields shift by
        // one and the record overruns its frame; the second frame is too short to hold a UII at
        // all.
        byte[] frame = rfib("RFUI", "00000000" + "0D00" + "E20000000000000000000001" + "A8FD" + "0030" + "01" + "01" + "0000");
        assertEquals(0, new RFIDData(frame, true, true, true, true, true, false, false, false).getUII().length);
        assertEquals(0, new RFIDData(rfib("RFUI", "0000"), true, true, true, true, true, false, false, false).getUII().length);
    }

    @Test
    public void textRecordMirrorsTheBinaryOne() {
        // The text form carries the same fields as hex strings; FDA8 is already in reading order,
        // and PC 1000 again splits 4 UII bytes from 1 data byte.
        RFIDData data = new RFIDData("RFUR,1122334455,FDA8,1000,01,02,0000", true, true, true, true);
        assertArrayEquals(hex("11223344"), data.getUII());
        assertArrayEquals(hex("55"), data.getData());
        assertEquals(-600, data.getRSSI());
        assertEquals(RFIDData.RFIDResult.OK, data.getResult());
        assertEquals(0, new RFIDData("RFUR,1122334455,FDA8,0000", true, true, false, false).getUII().length);
    }
}
