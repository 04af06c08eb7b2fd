/*
 * Groups the scanner's Bluetooth link settings: the link role, what slave mode waits for, whom
 * master mode connects to, and sniff mode, each in a nested object created with the instance.
 */
package com.mellerix.scannersdk.Dto;

/**
 * Bluetooth settings read with BPG and written with BPS.
 */
public class CommScannerBtSettings {

    public enum Mode { SLAVE, MASTER, AUTO }

    public static class Slave {
        public enum WaitingTime { T2MIN, T4MIN, T10MIN, T30MIN, NONE }

        public WaitingTime waitingTime = WaitingTime.T2MIN;
        public boolean stealth = false;
        /** 1 to 8 characters. */
        public String pincode = "";
    }

    public static class Master {
        public enum ConnectedTo { BtAddress, LocalName }

        public enum TryingTime { T30SEC, NONE }

        public ConnectedTo connectedTo = ConnectedTo.BtAddress;
        /** 12 characters. */
        public String btAddress = "";
        /** 1 to 16 characters. */
        public String localName = "";
        /** 1 to 8 characters. */
        public String pincode = "";
        public TryingTime tryingTime = TryingTime.T30SEC;
    }

    public static class Sniff {
        public boolean enabled = false;
    }

    /**
     * SLAVE is the default, and the slave and master objects both exist whatever the mode, so
     * settings for the unused role are kept.
     */
    public Mode mode = Mode.SLAVE;
    public Slave slave = new Slave();
    public Master master = new Master();
    public Sniff sniff = new Sniff();
}
