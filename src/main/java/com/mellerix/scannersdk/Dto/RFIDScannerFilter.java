package com.mellerix.scannersdk.Dto;

/**
 * One select mask for RFIDScanner.setFilter: the bank, the bit offset and length, and the mask bytes.
 */
public class RFIDScannerFilter {
    /** Bank the mask applies to (wire 01 / 02 / 03). */
    public enum Bank { UII, TID, USER }

    /** How several masks combine (wire 00 for AND, 01 otherwise). */
    public enum RFIDLogicalOpe { AND, OR }

    public Bank bank = Bank.UII;
    public int bitOffset = 0;
    public short bitLength = 0;
    public byte[] filterData = new byte[0];
}
