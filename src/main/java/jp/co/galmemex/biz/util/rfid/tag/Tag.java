package jp.co.galmemex.biz.util.rfid.tag;

import java.util.Map;

/**
 * A decoded EPC.
 */
public abstract class Tag {

    /**
     * Returns the EPC header, the first byte of the EPC given as hex.
     */
    public static int getEpcHeader(String epcHex) {
        return Integer.parseInt(epcHex.substring(0, 2), 16);
    }

    /**
     * Adds the decoded fields to a ReadTag event.
     */
    public abstract void writeToJSON(Map<String, Object> json);
}
