package com.mellerix.scannersdk.Dto;

import java.util.Map;

/**
 * Helpers for the command ID lists, which are keyed by the lowest command version they apply to.
 */
public class CommUtils {

    /**
     * Returns the list whose key is the greatest one not above commandVer, or null if there is none.
     */
    public static String[] getClosestList(Map<Integer, String[]> lists, int commandVer) {
        Integer best = null;
        for (Integer key : lists.keySet()) {
            if (key <= commandVer && (best == null || key > best)) {
                best = key;
            }
        }
        return best == null ? null : lists.get(best);
    }

    /**
     * Builds a get command such as "CPG,01,02,03" from the list for commandVer, or returns null
     * if there is no list.
     */
    public static String createCommand_getParams(Map<Integer, String[]> lists, String cmd, int commandVer) {
        String[] ids = getClosestList(lists, commandVer);
        if (ids == null) {
            return null;
        }
        StringBuilder command = new StringBuilder(cmd);
        for (String id : ids) {
            command.append(",").append(id);
        }
        return command.toString();
    }
}
