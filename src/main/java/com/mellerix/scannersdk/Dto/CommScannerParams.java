/*
 * Mirrors the reader's general parameters as mutable public fields: auto power-off, power saving,
 * notification LED and buzzer, buzzer volume, tone and duration, the power-on buzzer, the touch
 * switch, the battery setting and Bluetooth button behaviour. The nested groups are created with
 * the instance, and no value is checked here.
 */
package com.mellerix.scannersdk.Dto;

/**
 * Reader parameters read with CPG and written with CPS.
 */
public class CommScannerParams {

    public static class AutoPowerOff {
        public boolean settings = false;
        /** Power-off delay, sent as %04X. */
        public int duration = 0;
    }

    public static class Notification {
        public static class Sound {
            /**
             * These buzzer enums put ENABLE first, whereas Btbutton.MasterToSlaveSwitch puts
             * DISABLE first, so constant order differs between fields.
             */
            public enum Buzzer { ENABLE, DISABLE }

            public Buzzer buzzer = Buzzer.ENABLE;
        }

        public boolean led = false;
        public Sound sound = new Sound();
    }

    public enum BuzzerVolume { LOW, MIDDLE, LOUD }

    public enum BuzzerTone { LOW, MEDIUM, HIGH }

    public enum BuzzerDuration { SHORT, MIDDLE, LONG }

    public static class TouchSwitch {
        public enum Buzzer { ENABLE, DISABLE }

        public enum Sensitivity { NORMAL, INSENSITIVE, SENSITIVE }

        public Buzzer buzzer = Buzzer.ENABLE;
        public Sensitivity sensitivity = Sensitivity.NORMAL;
    }

    public static class Btbutton {
        /**
         * The defaults are REPAIRING reconnect, DISABLE for the master-to-slave switch, and a
         * false disconnect permit.
         */
        public enum ReConnect { REPAIRING, WAITHOST, ANY }

        public enum MasterToSlaveSwitch { DISABLE, ENABLE }

        public boolean disconnectPermit = false;
        public ReConnect reConnect = ReConnect.REPAIRING;
        public MasterToSlaveSwitch masterToSlaveSwitch = MasterToSlaveSwitch.DISABLE;
    }

    public AutoPowerOff autopoweroff = new AutoPowerOff();
    public boolean powerSave = false;
    public Notification notification = new Notification();
    public BuzzerVolume buzzerVolume = BuzzerVolume.LOW;
    public BuzzerTone buzzerTone = BuzzerTone.LOW;
    public BuzzerDuration buzzerDuration = BuzzerDuration.SHORT;
    public boolean ponBuzzer = false;
    public TouchSwitch touchSwitch = new TouchSwitch();
    public boolean batteryConf = false;
    public Btbutton btbutton = new Btbutton();
}
