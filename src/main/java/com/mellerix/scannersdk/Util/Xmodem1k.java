package com.mellerix.scannersdk.Util;

import com.mellerix.scannersdk.Common.SDKCommon;

import java.util.Arrays;

/**
 * XMODEM-1K sender. The receiver has already asked for a CRC transfer with 'C'. Each block is
 * STX, block number, its complement, 1024 data bytes (the last padded with 0x1A) and a CRC-16
 * (XMODEM: polynomial 0x1021, initial value 0), high byte first; EOT ends the transfer. Replies
 * are read one byte at a time through SDKCommon.getXmodemResponse.
 */
public class Xmodem1k {
    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte CAN = 0x18;
    private static final byte PAD = 0x1A;
    private static final int BLOCK_SIZE = 1024;
    private static final int MAX_RETRY = 10;
    private static final int REPLY_TIMEOUT_MS = 10000;

    private final SDKCommon sdkCommon;

    public Xmodem1k(SDKCommon sdkCommon) {
        this.sdkCommon = sdkCommon;
    }

    /**
     * @return 0 when every block and the EOT were acknowledged, -1 otherwise
     */
    public int xmodemSendData(byte[] data) {
        int blockCount = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        for (int n = 0; n < blockCount; n++) {
            if (!sendUntilAck(block(data, n))) {
                return -1;
            }
        }
        return sendUntilAck(new byte[]{EOT}) ? 0 : -1;
    }

    private byte[] block(byte[] data, int n) {
        byte[] block = new byte[3 + BLOCK_SIZE + 2];
        block[0] = STX;
        block[1] = (byte) (n + 1);
        block[2] = (byte) ~(n + 1);
        int from = n * BLOCK_SIZE;
        int count = Math.min(BLOCK_SIZE, data.length - from);
        System.arraycopy(data, from, block, 3, count);
        Arrays.fill(block, 3 + count, 3 + BLOCK_SIZE, PAD);
        int crc = crc(block, 3, BLOCK_SIZE);
        block[3 + BLOCK_SIZE] = (byte) (crc >> 8);
        block[4 + BLOCK_SIZE] = (byte) crc;
        return block;
    }

    /**
     * Sends the packet again on NAK, 'C' or silence; CAN or too many tries fail.
     */
    private boolean sendUntilAck(byte[] packet) {
        for (int i = 0; i < MAX_RETRY; i++) {
            if (!sdkCommon.sendBinaryCommand(packet)) {
                return false;
            }
            byte reply = sdkCommon.getXmodemResponse(REPLY_TIMEOUT_MS);
            if (reply == ACK) {
                return true;
            }
            if (reply == CAN) {
                return false;
            }
        }
        return false;
    }

    private static int crc(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
