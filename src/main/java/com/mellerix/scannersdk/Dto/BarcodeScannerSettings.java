/*
 * Holds the barcode unit's settings as a tree of public mutable fields in three groups. The scan
 * group covers trigger, marker and light. The decode group covers general decode options, each
 * symbology's enable flag with its length or version range, and up to three multi-line entries.
 * The editing group covers what the decoded output reports or converts. Every nested object is
 * created with its parent, so a fresh instance can be walked field by field without null checks.
 * Nothing here validates a value or checks that a minimum stays below its maximum.
 */
package com.mellerix.scannersdk.Dto;

/**
 * Barcode unit settings. BarcodeScanner encodes them as BAR_SETTING, BAR_CODE and BAR_OPTION.
 * Length and version ranges start at the full range that BarcodeScanner accepts, so a symbology
 * that is switched on keeps a valid range.
 */
public class BarcodeScannerSettings {

    /**
     * Scan group; the defaults are AUTO_OFF trigger, NORMAL marker and AUTO light.
     */
    public static class Scan {
        public enum TriggerMode { AUTO_OFF, MOMENTARY, ALTERNATE, CONTINUOUS, TRIGGER_RELEASE }

        public enum MarkerMode { NORMAL, AHEAD, OFF }

        public enum LightMode { AUTO, ALWAYS_ON, OFF }

        public TriggerMode triggerMode = TriggerMode.AUTO_OFF;
        public MarkerMode markerMode = MarkerMode.NORMAL;
        public LightMode lightMode = LightMode.AUTO;
    }

    /**
     * Decode group: general options such as invert mode, decode level, point scan, reverse and
     * mirror reading, followed by the per-symbology settings and the multi-line mode.
     */
    public static class Decode {
        public enum InvertMode { DISABLED, AUTO, INVERSION_ONLY }

        public enum PointScanMode { DISABLED, ENABLED }

        public enum ReverseMode { DISABLED, ENABLED }

        public enum MirrorReflection { DISABLED, ENABLED }

        public static class Symbologies {

            /**
             * Ean13UpcA, Ean8 and UpcE each own a separate AddOn instance, so changing one does
             * not change the others.
             */
            public static class AddOn {
                public boolean enabled = false;
                public boolean addOn2Digit = false;
                public boolean addOn5Digit = false;
            }

            /**
             * Ean13UpcA, Ean8 and UpcE declare the same fields as separate classes, so a change to
             * one of them has to be repeated in the other two.
             */
            public static class Ean13UpcA {
                public boolean enabled = false;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();
            }

            public static class Ean8 {
                public boolean enabled = false;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();
            }

            public static class UpcE {
                public boolean enabled = false;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();
            }

            /**
             * ITF and STF ranges start at 2; the fields are shorts, and nothing stops lengthMin
             * from exceeding lengthMax.
             */
            public static class Itf {
                public boolean enabled = false;
                public short lengthMin = 2;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
            }

            public static class Stf {
                public boolean enabled = false;
                public short lengthMin = 2;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
                public String startStopCharacter = "";
            }

            public static class Codabar {
                /** Sent inverted: ENABLED is 00. */
                public enum Separate { DISABLED, ENABLED }

                public boolean enabled = false;
                /**
                 * Codabar's range starts at 3, higher than that of any other linear symbology
                 * here.
                 */
                public short lengthMin = 3;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
                public String startStopCharacter = "";
                public Separate separate = Separate.DISABLED;
            }

            public static class Code39 {
                public boolean enabled = false;
                /**
                 * Code 39, Code 93 and Code 128 ranges start at 1.
                 */
                public short lengthMin = 1;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
            }

            public static class Code93 {
                public boolean enabled = false;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            public static class Code128 {
                public boolean enabled = false;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            /**
             * MSI, Plessey, Aztec, GS1 Composite and the PDF417 and MaxiCode types have only an
             * enabled flag in this model.
             */
            public static class Msi {
                public boolean enabled = false;
            }

            public static class Plessey {
                public boolean enabled = false;
            }

            public static class Aztec {
                public boolean enabled = false;
            }

            public static class Gs1DataBar {
                public boolean enabled = false;
                public boolean stacked = false;
            }

            public static class Gs1DataBarLimited {
                public enum Option { DISABLED, ENABLED }

                public boolean enabled = false;
                public Option option = Option.DISABLED;
            }

            /**
             * Expanded has a length range, which plain GS1 DataBar and Limited lack.
             */
            public static class Gs1DataBarExpanded {
                public boolean enabled = false;
                public short lengthMin = 1;
                public short lengthMax = 99;
                public boolean stacked = false;
            }

            public static class Gs1Composite {
                public boolean enabled = false;
            }

            /**
             * The QR enabled flag and each model's enabled flag are separate fields, and nothing
             * here links them, so a model can be on while QR itself is off.
             */
            public static class QrCode {
                public enum SplitModeQr { DISABLED, EDIT, NON_EDIT, BATCH_EDIT }

                public static class Model1 {
                    public boolean enabled = false;
                    public short versionMin = 1;
                    /**
                     * Model 1 versions run from 1 to 22 and Model 2 from 1 to 40.
                     */
                    public short versionMax = 22;
                }

                public static class Model2 {
                    public boolean enabled = false;
                    public short versionMin = 1;
                    public short versionMax = 40;
                }

                public boolean enabled = false;
                public SplitModeQr splitMode = SplitModeQr.DISABLED;
                public Model1 model1 = new Model1();
                public Model2 model2 = new Model2();
            }

            public static class RmqrCode {
                /** Cell size range, 1 to 6. */
                public static class Cell {
                    public short versionMin = 1;
                    public short versionMax = 6;
                }

                public boolean enabled = false;
                /**
                 * Separate Cell instances, so each axis keeps its own range.
                 */
                public Cell verticalCell = new Cell();
                public Cell horizontalCell = new Cell();
            }

            public static class MicroQr {
                public boolean enabled = false;
                public short versionMin = 1;
                /**
                 * Micro QR versions run from 1 to 4, while SQRC uses the same 1 to 40 as QR Model
                 * 2.
                 */
                public short versionMax = 4;
            }

            public static class Sqrc {
                public boolean enabled = false;
                public short versionMin = 1;
                public short versionMax = 40;
            }

            public static class IqrCode {
                public enum SplitModeIqr { DISABLED, EDIT, NON_EDIT }

                public static class Square {
                    public boolean enabled = false;
                    public short versionMin = 1;
                    /**
                     * iQR square versions run from 1 to 61 and rectangle versions from 1 to 15;
                     * like QR, each shape has its own enabled flag beside the group's flag.
                     */
                    public short versionMax = 61;
                }

                public static class Rectangle {
                    public boolean enabled = false;
                    public short versionMin = 1;
                    public short versionMax = 15;
                }

                public boolean enabled = false;
                public SplitModeIqr splitMode = SplitModeIqr.DISABLED;
                public Square square = new Square();
                public Rectangle rectangle = new Rectangle();
            }

            public static class DataMatrix {
                public static class Square {
                    public boolean enabled = false;
                    /**
                     * Data Matrix limits are code numbers rather than versions: 1 to 24 for square
                     * and 1 to 6 for rectangle.
                     */
                    public short codeNumberMin = 1;
                    public short codeNumberMax = 24;
                }

                public static class Rectangle {
                    public boolean enabled = false;
                    public short codeNumberMin = 1;
                    public short codeNumberMax = 6;
                }

                public boolean enabled = false;
                public Square square = new Square();
                public Rectangle rectangle = new Rectangle();
            }

            public static class Pdf417 {
                public boolean enabled = false;
            }

            public static class MicroPdf417 {
                public boolean enabled = false;
            }

            public static class MaxiCode {
                public boolean enabled = false;
            }

            /**
             * Each symbology object is created eagerly, so a disabled symbology still holds its
             * default range.
             */
            public Ean13UpcA ean13upcA = new Ean13UpcA();
            public Ean8 ean8 = new Ean8();
            public UpcE upcE = new UpcE();
            public Itf itf = new Itf();
            public Stf stf = new Stf();
            public Codabar codabar = new Codabar();
            public Code39 code39 = new Code39();
            public Code93 code93 = new Code93();
            public Code128 code128 = new Code128();
            public Msi msi = new Msi();
            public Plessey plessey = new Plessey();
            public Aztec aztec = new Aztec();
            public Gs1DataBar gs1DataBar = new Gs1DataBar();
            public Gs1DataBarLimited gs1DataBarLimited = new Gs1DataBarLimited();
            public Gs1DataBarExpanded gs1DataBarExpanded = new Gs1DataBarExpanded();
            public Gs1Composite gs1Composite = new Gs1Composite();
            public QrCode qrCode = new QrCode();
            public RmqrCode rmqrCode = new RmqrCode();
            public MicroQr microQr = new MicroQr();
            public Sqrc sqrc = new Sqrc();
            public IqrCode iqrCode = new IqrCode();
            public DataMatrix dataMatrix = new DataMatrix();
            public Pdf417 pdf417 = new Pdf417();
            public MicroPdf417 microPdf417 = new MicroPdf417();
            public MaxiCode maxiCode = new MaxiCode();
        }

        /**
         * Three independent slots; each starts as NONE with empty characters and a range of 0 to
         * 99.
         */
        public static class MultiLineMode {
            public static class Symbology {
                public enum MultiLineSymbologyType {
                    NONE, EAN13UPCA, EAN8, UPCE, INTERLEAVED2OF5, STANDARD2OF5, CODABAR, CODE39, CODE93, CODE128
                }

                public MultiLineSymbologyType symbologyType = MultiLineSymbologyType.NONE;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public String startStopCharacter = "";
                /** 0 stands for the symbology's own lower limit. */
                public short lengthMin = 0;
                public short lengthMax = 99;
                /**
                 * One slot holds the options of every listed symbology type, so fields that do not
                 * apply to the chosen type are simply carried along.
                 */
                public boolean verifyCheckDigit = false;
            }

            public boolean enabled = false;
            public Symbology symbology1st = new Symbology();
            public Symbology symbology2nd = new Symbology();
            public Symbology symbology3rd = new Symbology();
        }

        /** Sent as %02X. */
        public short sameBarcodeIntervalTime = 0;
        public InvertMode invertMode = InvertMode.DISABLED;
        /**
         * No range is enforced for the decode level.
         */
        public short decodeLevel = 0;
        /**
         * Separate from the lengthMin inside Itf, Stf and Codabar, which start at 2, 2 and 3,
         * whereas these three start at 0.
         */
        public short lengthMinItfParam = 0;
        public short lengthMinStfParam = 0;
        public short lengthMinCodabarParam = 0;
        public PointScanMode pointScanMode = PointScanMode.DISABLED;
        public ReverseMode reverseMode = ReverseMode.DISABLED;
        public MirrorReflection mirrorReflection = MirrorReflection.DISABLED;
        public Symbologies symbologies = new Symbologies();
        public MultiLineMode multiLineMode = new MultiLineMode();
    }

    /** Options of the decoded output. */
    public static class Editing {
        public static class Ean13 {
            public boolean reportCheckDigit = false;
        }

        public static class UpcA {
            /**
             * Conversions belong to the source symbology: Ean8 has convertToEan13 and UpcE has
             * convertToUpcA.
             */
            public boolean reportCheckDigit = false;
            public boolean addLeadingZero = false;
        }

        public static class Ean8 {
            public boolean reportCheckDigit = false;
            public boolean convertToEan13 = false;
        }

        public static class UpcE {
            public boolean reportCheckDigit = false;
            public boolean addLeadingZero = false;
            public boolean convertToUpcA = false;
            public boolean reportNumberSystemCharacterOfConvertedUpcA = false;
        }

        public static class Code39 {
            public boolean reportCheckDigit = false;
            public boolean reportStartStopCharacter = false;
        }

        public static class Codabar {
            public boolean reportCheckDigit = false;
            public boolean reportStartStopCharacter = false;
            public boolean convertToUpperCase = false;
        }

        public static class Itf {
            public boolean reportCheckDigit = false;
        }

        public static class Stf {
            public boolean reportCheckDigit = false;
        }

        public static class Sqrc {
            public enum CorrectKeyDecode { ONLY_PRIVATE_DATA, PUBLIC_AND_PRIVATE_DATA }

            public enum IncorrectKeyDecode { NONE, ONLY_PUBLIC_DATA }

            /**
             * The defaults are ONLY_PRIVATE_DATA for a matching key and NONE for a non-matching
             * one.
             */
            public CorrectKeyDecode correctKeyDecode = CorrectKeyDecode.ONLY_PRIVATE_DATA;
            public IncorrectKeyDecode incorrectKeyDecode = IncorrectKeyDecode.NONE;
        }

        public Ean13 ean13 = new Ean13();
        public UpcA upcA = new UpcA();
        public Ean8 ean8 = new Ean8();
        public UpcE upcE = new UpcE();
        public Code39 code39 = new Code39();
        public Codabar codabar = new Codabar();
        public Itf itf = new Itf();
        public Stf stf = new Stf();
        public Sqrc sqrc = new Sqrc();
    }

    /**
     * All three groups are created with the instance.
     */
    public Scan scan = new Scan();
    public Decode decode = new Decode();
    public Editing editing = new Editing();
}
