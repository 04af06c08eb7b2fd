package com.mellerix.scannersdk.Util;

import com.mellerix.scannersdk.Dto.ResponceDto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Frames commands the way the reader frames its replies: STX, six hex digits of total length,
 * a four-char class, the payload, four hex digits of CRC16CCITT over the length, class and
 * payload, then ETX.
 */
public class CommandBuilder {
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final String COMMAND_CLASS = "OTHR";

    public static byte[] sendCommond(String command) {
        return frame(COMMAND_CLASS, command.getBytes(Charset.forName("UTF-8")));
    }

    public static byte[] sendBinaryCommandWithCrc(byte[] data) {
        return frame(COMMAND_CLASS, data);
    }

    /**
     * XMODEM blocks carry their own framing, so they go out unchanged.
     */
    public static byte[] sendBinaryCommand(byte[] data) {
        return data;
    }

    public static byte[] frame(String receiptClass, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        byte[] header = (String.format("%06X", 16 + payload.length) + receiptClass).getBytes(Charset.forName("UTF-8"));
        out.write(header, 0, header.length);
        out.write(payload, 0, payload.length);
        byte[] body = Arrays.copyOfRange(out.toByteArray(), 1, out.size());
        byte[] crc = String.format("%04X", CRC16.CRC16CCITT(body)).getBytes(Charset.forName("UTF-8"));
        out.write(crc, 0, crc.length);
        out.write(ETX);
        return out.toByteArray();
    }

    /**
     * Turns a checked OTHR frame into a reply: the payload between the class and the CRC, as text
     * and as raw bytes, with the status field (the token after the name) as its error code.
     */
    public static ResponceDto receptionCommand(String frameText, byte[] frame) {
        ResponceDto dto = new ResponceDto();
        dto.responseBinary = Arrays.copyOfRange(frame, 11, frame.length - 5);
        dto.responce = new String(dto.responseBinary, Charset.forName("UTF-8"));
        String[] tokens = dto.responce.split(",", 3);
        try {
            dto.errorCode = (tokens.length > 1) ? Integer.parseInt(tokens[1], 16) : 0;
        } catch (NumberFormatException e) {
            dto.errorCode = -1;
        }
        return dto;
    }
}
