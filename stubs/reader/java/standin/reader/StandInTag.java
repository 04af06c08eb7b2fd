/*
 * Part of the stand-in for the reader device: one RFID tag in the reader's field, with its memory
 * banks, lock states, kill state and e-paper image. The stand-in reader changes it as the app
 * writes, locks, kills and sends panels; tests read a copy of it.
 */
package standin.reader;

import com.mellerix.scannersdk.Util.CRC16;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class StandInTag {
    /** Lock targets, as bits of the lock command's target byte. */
    public static final int KILL_PASSWORD = 0x40, ACCESS_PASSWORD = 0x20, UII = 0x10, TID = 0x02, USER = 0x01;
    /** Lock states, as on the wire. */
    public static final int UNLOCKED = 0x00, LOCKED = 0x01, PERMANENTLY_UNLOCKED = 0x10, PERMANENTLY_LOCKED = 0x11;
    static final int[] TARGETS = {KILL_PASSWORD, ACCESS_PASSWORD, UII, TID, USER};

    /**
     * Memory by bank number: 0 RESERVED (kill password 4 bytes, access password 4 bytes),
     * 1 UII (StoredCRC 2, PC 2, EPC), 2 TID, 3 USER. Multi-byte values are stored MSB first.
     */
    public final byte[][] banks = new byte[4][];
    /** Lock state per target bit. */
    public final Map<Integer, Integer> lock = new TreeMap<>();
    /** RSSI in 0.1 dBm. */
    public short rssi;
    public boolean epaper;
    public boolean killed;
    /** The e-paper image last sent to the tag: 1 bit per pixel, set = black, MSB first, rows unpadded. */
    public int imageWidth, imageHeight;
    public byte[] image;

    StandInTag(byte[] epc, byte[] tid, byte[] user, int accessPassword, int killPassword, short rssi, boolean epaper) {
        banks[0] = new byte[8];
        put32(banks[0], 0, killPassword);
        put32(banks[0], 4, accessPassword);
        banks[1] = new byte[4 + epc.length];
        int pc = (epc.length / 2) << 11;
        banks[1][2] = (byte) (pc >> 8);
        banks[1][3] = (byte) pc;
        System.arraycopy(epc, 0, banks[1], 4, epc.length);
        updateCrc();
        banks[2] = tid.clone();
        banks[3] = user.clone();
        for (int target : TARGETS) {
            lock.put(target, UNLOCKED);
        }
        this.rssi = rssi;
        this.epaper = epaper;
    }

    private StandInTag(StandInTag other) {
        for (int i = 0; i < 4; i++) {
            banks[i] = other.banks[i].clone();
        }
        lock.putAll(other.lock);
        rssi = other.rssi;
        epaper = other.epaper;
        killed = other.killed;
        imageWidth = other.imageWidth;
        imageHeight = other.imageHeight;
        image = other.image == null ? null : other.image.clone();
    }

    StandInTag copy() {
        return new StandInTag(this);
    }

    /** The PC word, from the UII bank. */
    public int pc() {
        return ((banks[1][2] & 0xFF) << 8) | (banks[1][3] & 0xFF);
    }

    /** The EPC: as many bytes after the PC as its length bits say, as far as the bank goes. */
    public byte[] epc() {
        int length = Math.min((pc() >> 11) * 2, banks[1].length - 4);
        return Arrays.copyOfRange(banks[1], 4, 4 + length);
    }

    public String epcHex() {
        StringBuilder sb = new StringBuilder();
        for (byte b : epc()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public int killPassword() {
        return get32(banks[0], 0);
    }

    public int accessPassword() {
        return get32(banks[0], 4);
    }

    /** StoredCRC over PC and EPC, as a tag computes it: CRC-16/CCITT-FALSE, inverted. */
    void updateCrc() {
        int end = Math.min(4 + (pc() >> 11) * 2, banks[1].length);
        int crc = ~CRC16.CRC16CCITT(Arrays.copyOfRange(banks[1], 2, end)) & 0xFFFF;
        banks[1][0] = (byte) (crc >> 8);
        banks[1][1] = (byte) crc;
    }

    private static void put32(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    private static int get32(byte[] b, int at) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (b[at + i] & 0xFF);
        }
        return value;
    }
}
