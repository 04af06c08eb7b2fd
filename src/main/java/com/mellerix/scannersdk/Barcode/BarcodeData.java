package com.mellerix.scannersdk.Barcode;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * One barcode record of a BARC frame: the symbology letter, the AIM id ("]" and two chars), four
 * hex digits of data length N, then N data bytes. Records start at offset 11 (an offset before it
 * is taken as 11) and end before the CRC field.
 */
public class BarcodeData {
    private static final int PAYLOAD_START = 11;
    private static final int CRC_AND_ETX = 5;
    private static final int HEADER_LENGTH = 8;

    /**
     * Offset of the next record, or 0 when this record does not parse.
     */
    public int readStartPosition = 0;

    private String symbologyDenso = "";
    private String symbologyAim = "";
    private byte[] data = new byte[0];

    public BarcodeData(byte[] frame, int offset) {
        int p = Math.max(offset, PAYLOAD_START);
        int end = frame.length - CRC_AND_ETX;
        if (p + HEADER_LENGTH > end) {
            return;
        }
        Charset ascii = Charset.forName("US-ASCII");
        int length;
        try {
            length = Integer.parseInt(new String(frame, p + 4, 4, ascii), 16);
        } catch (NumberFormatException e) {
            return;
        }
        int dataEnd = p + HEADER_LENGTH + length;
        if (length < 0 || dataEnd > end) {
            return;
        }
        symbologyDenso = new String(frame, p, 1, ascii);
        symbologyAim = new String(frame, p + 1, 3, ascii);
        data = Arrays.copyOfRange(frame, p + HEADER_LENGTH, dataEnd);
        readStartPosition = dataEnd;
    }

    public String getSymbologyDenso() {
        return symbologyDenso;
    }

    public String getSymbologyAim() {
        return symbologyAim;
    }

    /**
     * The record format carries no private data.
     */
    public int getPrivateDataLength() {
        return 0;
    }

    public byte[] getData() {
        return data;
    }
}
