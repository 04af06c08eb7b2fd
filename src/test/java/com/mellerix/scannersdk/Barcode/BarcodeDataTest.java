package com.mellerix.scannersdk.Barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mellerix.scannersdk.Util.CommandBuilder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BarcodeDataTest {
    static byte[] barc(String records) {
        return CommandBuilder.frame("BARC", records.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void recordsChainFromTheStartOfTheFrame() {
        byte[] frame = barc("Q]Q10005HELLOK]C00003123");
        assertEquals("\u000200001DBARCQ]Q10005HELLO2A8B\u0003",
                new String(barc("Q]Q10005HELLO"), StandardCharsets.US_ASCII));

        BarcodeData first = new BarcodeData(frame, 0);
        assertEquals("Q", first.getSymbologyDenso());
        assertEquals("]Q1", first.getSymbologyAim());
        assertArrayEquals("HELLO".getBytes(StandardCharsets.US_ASCII), first.getData());
        assertEquals(24, first.readStartPosition);

        BarcodeData second = new BarcodeData(frame, first.readStartPosition);
        assertEquals("K", second.getSymbologyDenso());
        assertArrayEquals("123".getBytes(StandardCharsets.US_ASCII), second.getData());
        assertEquals(frame.length - 5, second.readStartPosition);
    }

    @Test
    public void recordThatDoesNotFitOrParseHasNoSymbologyAndDoesNotAdvance() {
        for (String records : new String[]{"Q]Q10006HELLO", "Q]Q1zz05HELLO", "Q]Q1", "Q]Q1-001HELLO"}) {
            BarcodeData data = new BarcodeData(barc(records), 0);
            assertEquals(records, "", data.getSymbologyDenso());
            assertEquals(records, 0, data.readStartPosition);
            assertEquals(records, 0, data.getData().length);
        }
    }
}
