package com.mellerix.scannersdk.RFID;

import java.util.Arrays;

/**
 * One tag read, from an RFIB (binary) or RFID (text) frame. The flags say which optional fields
 * the reader's reports carry (RFIDScanner.response*).
 *
 * Binary payload, after "&lt;NAME&gt;,": [index 4] length 2 data[length] [RSSI 2] [PC 2] [antenna 1]
 * [polarization 1] [channel 1] [phase 1] result 2, numbers little-endian. An auto-link-profile
 * field, when present, follows the result, so nothing here reads it.
 * Text payload: "&lt;NAME&gt;,&lt;data hex&gt;[,RSSI][,PC][,antenna][,polarization],&lt;result&gt;", each
 * number in hex (RSSI as its 16-bit two's complement).
 *
 * The data is the UII, (PC &gt;&gt; 11) * 2 bytes (all of it without a PC), then any bytes read. A
 * record that does not parse leaves the UII empty.
 */
public class RFIDData {
    public enum RFIDResult {
        OK,
        FAILURE
    }

    private static final int PAYLOAD_START = 11;
    private static final int CRC_AND_ETX = 5;

    private byte[] uii = new byte[0];
    private byte[] data = new byte[0];
    private int index = 0;
    private int rssi = 0;
    private int pc = 0;
    private int antenna = 0;
    private int polarization = 0;
    private RFIDResult result = RFIDResult.FAILURE;

    public RFIDData(String payload, boolean pc, boolean rssi, boolean antenna, boolean polarization) {
        String[] tokens = payload.split(",", -1);
        int expected = 3 + (rssi ? 1 : 0) + (pc ? 1 : 0) + (antenna ? 1 : 0) + (polarization ? 1 : 0);
        if (tokens.length != expected || tokens[1].length() % 2 != 0) {
            return;
        }
        try {
            byte[] bytes = new byte[tokens[1].length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(tokens[1].substring(i * 2, i * 2 + 2), 16);
            }
            int t = 2;
            int readRssi = rssi ? (short) Integer.parseInt(tokens[t++], 16) : 0;
            int readPc = pc ? Integer.parseInt(tokens[t++], 16) : 0;
            int readAntenna = antenna ? Integer.parseInt(tokens[t++], 16) : 0;
            int readPolarization = polarization ? Integer.parseInt(tokens[t++], 16) : 0;
            int readResult = Integer.parseInt(tokens[t], 16);
            set(bytes, readRssi, readPc, pc, readAntenna, readPolarization, readResult);
        } catch (NumberFormatException e) {
            // leaves the UII empty
        }
    }

    public RFIDData(byte[] frame, boolean index, boolean pc, boolean rssi, boolean antenna,
                    boolean polarization, boolean ch, boolean phase, boolean autoLinkProfile) {
        int end = frame.length - CRC_AND_ETX;
        int p = PAYLOAD_START;
        while (p < end && frame[p] != ',') {
            p++;
        }
        p++;
        if (p + (index ? 4 : 0) + 2 > end) {
            return;
        }
        int readIndex = 0;
        if (index) {
            readIndex = (int) readLE(frame, p, 4);
            p += 4;
        }
        int length = (int) readLE(frame, p, 2);
        p += 2;
        int rest = (rssi ? 2 : 0) + (pc ? 2 : 0) + (antenna ? 1 : 0) + (polarization ? 1 : 0)
                + (ch ? 1 : 0) + (phase ? 1 : 0) + 2;
        if (p + length + rest > end) {
            return;
        }
        byte[] bytes = Arrays.copyOfRange(frame, p, p + length);
        p += length;
        int readRssi = 0;
        int readPc = 0;
        int readAntenna = 0;
        int readPolarization = 0;
        if (rssi) {
            readRssi = (short) readLE(frame, p, 2);
            p += 2;
        }
        if (pc) {
            readPc = (int) readLE(frame, p, 2);
            p += 2;
        }
        if (antenna) {
            readAntenna = frame[p++] & 0xFF;
        }
        if (polarization) {
            readPolarization = frame[p++] & 0xFF;
        }
        if (ch) {
            p++;
        }
        if (phase) {
            p++;
        }
        this.index = readIndex;
        set(bytes, readRssi, readPc, pc, readAntenna, readPolarization, (int) readLE(frame, p, 2));
    }

    private void set(byte[] bytes, int rssi, int pc, boolean hasPc, int antenna, int polarization, int result) {
        int uiiLength = hasPc ? Math.min((pc >> 11) * 2, bytes.length) : bytes.length;
        this.uii = Arrays.copyOfRange(bytes, 0, uiiLength);
        this.data = Arrays.copyOfRange(bytes, uiiLength, bytes.length);
        this.rssi = rssi;
        this.pc = pc;
        this.antenna = antenna;
        this.polarization = polarization;
        this.result = (result == 0) ? RFIDResult.OK : RFIDResult.FAILURE;
    }

    private static long readLE(byte[] bytes, int offset, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    public byte[] getUII() {
        return uii;
    }

    public byte[] getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public int getRSSI() {
        return rssi;
    }

    public int getPC() {
        return pc;
    }

    public int getAntenna() {
        return antenna;
    }

    public int getPolarization() {
        return polarization;
    }

    public RFIDResult getResult() {
        return result;
    }
}
