package jp.co.galmemex.biz.util.rfid.tag;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Map;

/**
 * SGTIN-96 as laid out by the GS1 EPC Tag Data Standard: header (8 bits, 0x30), filter (3),
 * partition (3), company prefix and item reference (44 bits shared as the partition says) and
 * serial (38).
 */
public class SGTIN96Tag extends Tag {

    private static final int HEADER = 0x30;

    // Per partition value 0..6: company prefix bits and digits, item reference bits and digits.
    private static final int[][] PARTITIONS = {
            {40, 12, 4, 1},
            {37, 11, 7, 2},
            {34, 10, 10, 3},
            {30, 9, 14, 4},
            {27, 8, 17, 5},
            {24, 7, 20, 6},
            {20, 6, 24, 7},
    };

    private final int mFilter;
    private final int mPartition;
    private final String mCompanyPrefix;
    private final String mItemReference;
    private final long mSerial;

    private SGTIN96Tag(int filter, int partition, String companyPrefix, String itemReference, long serial) {
        mFilter = filter;
        mPartition = partition;
        mCompanyPrefix = companyPrefix;
        mItemReference = itemReference;
        mSerial = serial;
    }

    /**
     * Decodes a 24-digit hex EPC. Returns null when it is not a valid SGTIN-96, because this runs
     * on the reader thread where an exception would be lost.
     */
    public static SGTIN96Tag parse(String epcHex) {
        if (epcHex == null || epcHex.length() != 24) {
            return null;
        }
        for (int i = 0; i < epcHex.length(); i++) {
            if (Character.digit(epcHex.charAt(i), 16) < 0) {
                return null;
            }
        }
        BigInteger epc = new BigInteger(epcHex, 16);
        if (bits(epc, 0, 8) != HEADER) {
            return null;
        }
        int filter = (int) bits(epc, 8, 3);
        int partition = (int) bits(epc, 11, 3);
        if (partition >= PARTITIONS.length) {
            return null;
        }
        int[] p = PARTITIONS[partition];
        String companyPrefix = digits(bits(epc, 14, p[0]), p[1]);
        String itemReference = digits(bits(epc, 14 + p[0], p[2]), p[3]);
        if (companyPrefix == null || itemReference == null) {
            return null;
        }
        return new SGTIN96Tag(filter, partition, companyPrefix, itemReference, bits(epc, 58, 38));
    }

    @Override
    public void writeToJSON(Map<String, Object> json) {
        json.put("filter", mFilter);
        json.put("partition", mPartition);
        json.put("companyPrefix", mCompanyPrefix);
        json.put("itemReference", mItemReference);
        json.put("serial", mSerial);
    }

    /** The field of the 96-bit EPC that starts at bit offset (0 = most significant) with length bits. */
    private static long bits(BigInteger epc, int offset, int length) {
        return epc.shiftRight(96 - offset - length).longValue() & ((1L << length) - 1);
    }

    /** The value as exactly count decimal digits, or null when it needs more (the standard rejects it). */
    private static String digits(long value, int count) {
        String s = String.format(Locale.ROOT, "%0" + count + "d", value);
        return s.length() == count ? s : null;
    }
}
