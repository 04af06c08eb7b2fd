package com.mellerix.scannersdk.Dto;

/**
 * RFID unit settings: the trigger mode (RFUU1 to RFUU5) and the scan parameters (RFUPS / RFUPG).
 */
public class RFIDScannerSettings {

    /** Memory bank (wire 00 to 03). */
    public enum RFIDBank { RESERVED, UII, TID, USER }

    /** Lock action (wire 00, 01, 10, 11). */
    public enum RFIDLock { UNLOCK, LOCK, PERMANENT_UNLOCK, PERMANENT_LOCK }

    public static class Scan {
        public enum TriggerMode { AUTO_OFF, MOMENTARY, ALTERNATE, CONTINUOUS1, CONTINUOUS2 }

        public enum SessionFlag { S0, S1, S2, S3 }

        public enum DoubleReading { Free, PREVENT1, PREVENT2 }

        public enum Polarization { V, H, Both }

        public enum PowerSaveExt { DISABLE, MODE1, MODE2 }

        public TriggerMode triggerMode = TriggerMode.AUTO_OFF;
        /** Sent with AUTO_OFF only. */
        public short oneshot = 0;
        /** Power in dBm; the wire carries tenths. */
        public int powerLevelRead = 0;
        public int powerLevelWrite = 0;
        /** Channel bit masks. */
        public long channel = 0;
        public long channel2 = 0;
        public short qParam = 0;
        public SessionFlag sessionFlag = SessionFlag.S0;
        public boolean sessionInit = false;
        public DoubleReading doubleReading = DoubleReading.Free;
        public boolean writeVeri = false;
        /** 0 to 255. */
        public int blockWriteSize = 0;
        public boolean powerSave = false;
        public Polarization polarization = Polarization.V;
        /** 0 to 255. */
        public short linkProfile = 0;
        public PowerSaveExt powerSaveExt = PowerSaveExt.DISABLE;
    }

    public Scan scan = new Scan();
}
