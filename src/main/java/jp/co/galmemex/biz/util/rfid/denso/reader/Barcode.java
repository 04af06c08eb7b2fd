/*
 * Maps symbology index numbers to small controllers that turn barcode decoding on or off in a
 * scanner's settings. getBarcodeList stores the scanner from its first call in a static field and
 * builds the map once. Later calls return that same map and ignore their argument until
 * resetBarcodeListAndScanner clears both fields. Each controller reads the scanner's current
 * settings, changes the enabled flag of one symbology or a group of related ones, and writes the
 * settings back. Its getter reads the flags again, combining grouped flags with AND. With no
 * scanner stored, every getter and setter raises DeviceOperationException.
 */
package jp.co.galmemex.biz.util.rfid.denso.reader;

import com.mellerix.scannersdk.Barcode.BarcodeException;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;

import java.util.HashMap;
import java.util.Objects;

import jp.co.galmemex.biz.util.rfid.reader.DeviceOperationException;

/**
 * Class for controlling the decoding of barcode classes.
 */
public class Barcode
{
	/**
	 * Enum for barcode index.
	 * It can get actual index value from getIndex method.
	 */
	private enum BarcodeIndex
	{
		/**
		 * These index numbers are the map keys. Numbers missing from the list, such as 4 to 6,
		 * have no entry, so looking them up in the map yields null.
		 */
		EAN13_UPC_A(1),
		EAN8(2),
		UPC_E(3),
		IQR(7),
		ITF(9),
		CODE_128(11),
		CODE_93(12),
		CODE_39(13),
		CODABAR_NW7(14),
		QR_MICRO(17),
		GS1_DATABAR(18),
		GS1_COMPOSITE(21),
		MAXI_CODE(24),
		PDF417(25),
		DATA_MATRIX(26),
		MICRO_PDF(27),
		STF(29);

		/**
		 * Fixed per constant. Only getBarcodeList reads it, to key each controller.
		 */
		private final int index;
		BarcodeIndex(int index)
		{
			this.index = index;
		}
		/**
		 * Private, but still reachable from the outer class because the enum is nested in it.
		 */
		private int getIndex()
		{
			return this.index;
		}
	}

	/**
	 * Shared by every controller in the map. Only the first getBarcodeList call after a reset sets
	 * it.
	 */
	private static BarcodeScanner mScanner = null;		//!< Saves the BarcodeScanner class variable.
	/**
	 * Null until the first getBarcodeList call. After that it is the cached map returned to every
	 * caller.
	 */
	private static HashMap<Integer, IController> mBarcodeList = null;			                                            //!< Hash map of barcode type.

	/**
	 * After this, the next getBarcodeList binds a new scanner. Controllers handed out earlier read
	 * the static scanner field, so until then they throw DeviceOperationException.
	 */
	public static void resetBarcodeListAndScanner() {
		mBarcodeList = null;
		mScanner = null;
	}

	/**
	 * I/F class for setting barcode's type.
	 */
	public interface IController
	{
		/**
		 * Applies the new flag to the scanner immediately by writing back the full settings
		 * object.
		 */
		void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException;
		boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException;
	}

	/**
	 *	Get BarcodeScannerSettings.
	 */
	private static BarcodeScannerSettings getBarcodeScannerSettings() throws BarcodeException, DeviceOperationException
	{
	    // Guards every controller call, because controllers reach the scanner only through this
	    // static field.
	    if (Objects.isNull(mScanner)) {
            throw new DeviceOperationException("バーコードスキャナーが見つかりません。");
        }
        // Controllers change fields on the object returned here and then pass it to setSettings.
        // Edits take effect only through that write-back.
        return mScanner.getSettings();
	}

    /**
     *	reflect BarcodeScannerSettings.
     */
	private static void reflectBarcodeScannerSettings(BarcodeScannerSettings setting) throws BarcodeException
	{
		// Writes the entire settings object, not just the changed symbology, so other fields go
		// back as they were read.
		mScanner.setSettings(setting);
	}

    /**
     *	Get Hashmap of barcode type.
     *
     *	@param scanner : reference of BarcodeScanner object.
     *	@return Hashmap of barcode types.
     */
    public static HashMap<Integer, IController> getBarcodeList(BarcodeScanner scanner) {
        // Once built, the map is returned as is, and a different scanner argument is ignored.
        if (Objects.nonNull(mBarcodeList)) {
            return mBarcodeList;
        }
        // Stored before the controllers are created, because they read the scanner through this
        // static field.
        mScanner = scanner;
        mBarcodeList = new HashMap<>();
        // Key 1 drives the ean13upcA block. Each setter below first reads fresh settings, so flags
        // changed elsewhere on the scanner are preserved.
        mBarcodeList.put(BarcodeIndex.EAN13_UPC_A.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Ean13UpcA symbology = s.decode.symbologies.ean13upcA;
                symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Ean13UpcA symbology = s.decode.symbologies.ean13upcA;
				return symbology.enabled;
            }
        });

        // Key 2 drives only the ean8 flag, read and written the same way as key 1.
        mBarcodeList.put(BarcodeIndex.EAN8.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Ean8 symbology = s.decode.symbologies.ean8;
                symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Ean8 symbology = s.decode.symbologies.ean8;
				return symbology.enabled;
            }
        });

        // Key 3 drives the upcE flag.
        mBarcodeList.put(BarcodeIndex.UPC_E.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.UpcE symbology = s.decode.symbologies.upcE;
                symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.UpcE symbology = s.decode.symbologies.upcE;
				return symbology.enabled;
            }
        });

        // Key 7 drives the iqrCode flag.
        mBarcodeList.put(BarcodeIndex.IQR.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.IqrCode symbology = s.decode.symbologies.iqrCode;
                symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.IqrCode symbology = s.decode.symbologies.iqrCode;
				return symbology.enabled;
            }
        });

        // Key 9 drives the itf flag.
        mBarcodeList.put(BarcodeIndex.ITF.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Itf symbology = s.decode.symbologies.itf;
                symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Itf symbology = s.decode.symbologies.itf;
				return symbology.enabled;
            }
        });

        // Key 11 drives the code128 flag.
        mBarcodeList.put(BarcodeIndex.CODE_128.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Code128 symbology = s.decode.symbologies.code128;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
                BarcodeScannerSettings.Decode.Symbologies.Code128 symbology = s.decode.symbologies.code128;
				return symbology.enabled;
            }
        });

        // Key 12 drives the code93 flag.
        mBarcodeList.put(BarcodeIndex.CODE_93.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Code93 symbology = s.decode.symbologies.code93;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Code93 symbology = s.decode.symbologies.code93;
				return symbology.enabled;
            }
        });

        // Key 13 drives the code39 flag.
        mBarcodeList.put(BarcodeIndex.CODE_39.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Code39 symbology = s.decode.symbologies.code39;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Code39 symbology = s.decode.symbologies.code39;
				return symbology.enabled;
            }
        });

        // Key 14 drives the codabar settings block.
        mBarcodeList.put(BarcodeIndex.CODABAR_NW7.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Codabar symbology = s.decode.symbologies.codabar;
				symbology.enabled = enabled;
				reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
                BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Codabar symbology = s.decode.symbologies.codabar;
				return symbology.enabled;
            }
        });

        // Key 17 controls a group. One call sets qrCode, both of its model flags and microQr to
        // the same value.
        mBarcodeList.put(BarcodeIndex.QR_MICRO.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.QrCode qr = s.decode.symbologies.qrCode;
				qr.enabled = enabled;
				qr.model1.enabled = enabled;
				qr.model2.enabled = enabled;

				BarcodeScannerSettings.Decode.Symbologies.MicroQr symbology = s.decode.symbologies.microQr;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies symbologies = s.decode.symbologies;
				// Only the two top-level flags are checked, not model1 or model2. For example,
				// qrCode on with microQr off reports false.
				return symbologies.qrCode.enabled && symbologies.microQr.enabled;
            }
        });

        // Key 18 switches the plain, expanded and limited DataBar variants together.
        mBarcodeList.put(BarcodeIndex.GS1_DATABAR.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Gs1DataBar symbology = s.decode.symbologies.gs1DataBar;
				symbology.enabled = enabled;

				BarcodeScannerSettings.Decode.Symbologies.Gs1DataBarExpanded symbologyExpanded = s.decode.symbologies.gs1DataBarExpanded;
				symbologyExpanded.enabled = enabled;

				BarcodeScannerSettings.Decode.Symbologies.Gs1DataBarLimited symbologyLimited = s.decode.symbologies.gs1DataBarLimited;
				symbologyLimited.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies symbologies = s.decode.symbologies;
				// True only when all three variants are on. If only expanded is turned off
				// elsewhere, this reports false even though the other two still decode.
				return symbologies.gs1DataBar.enabled
						&& symbologies.gs1DataBarExpanded.enabled
						&& symbologies.gs1DataBarLimited.enabled;
            }
        });

        // Key 21 drives the gs1Composite flag alone.
        mBarcodeList.put(BarcodeIndex.GS1_COMPOSITE.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Gs1Composite symbology = s.decode.symbologies.gs1Composite;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Gs1Composite symbology = s.decode.symbologies.gs1Composite;
                return symbology.enabled;
            }
        });

        // Key 24 drives the maxiCode flag.
        mBarcodeList.put(BarcodeIndex.MAXI_CODE.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.MaxiCode symbology = s.decode.symbologies.maxiCode;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.MaxiCode symbology = s.decode.symbologies.maxiCode;
                return symbology.enabled;
            }
        });

        // Key 25 drives the pdf417 flag. The micro variant is handled separately under key 27.
        mBarcodeList.put(BarcodeIndex.PDF417.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Pdf417 symbology = s.decode.symbologies.pdf417;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Pdf417 symbology = s.decode.symbologies.pdf417;
                return symbology.enabled;
            }
        });

        // Key 26 drives the dataMatrix flag.
        mBarcodeList.put(BarcodeIndex.DATA_MATRIX.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.DataMatrix symbology = s.decode.symbologies.dataMatrix;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.DataMatrix symbology = s.decode.symbologies.dataMatrix;
                return symbology.enabled;
            }
        });

        // Key 27 drives the microPdf417 flag, independent of key 25.
        mBarcodeList.put(BarcodeIndex.MICRO_PDF.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.MicroPdf417 symbology = s.decode.symbologies.microPdf417;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.MicroPdf417 symbology = s.decode.symbologies.microPdf417;
                return symbology.enabled;
            }
        });

        // Key 29 drives the stf flag and is the last of the seventeen entries.
        mBarcodeList.put(BarcodeIndex.STF.getIndex(), new IController() {
            public void setBarcodeEnabled(boolean enabled) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Stf symbology = s.decode.symbologies.stf;
				symbology.enabled = enabled;
                reflectBarcodeScannerSettings(s);
            }

            @Override
            public boolean getBarcodeEnabled(int id) throws BarcodeException, DeviceOperationException {
				BarcodeScannerSettings s = getBarcodeScannerSettings();
				BarcodeScannerSettings.Decode.Symbologies.Stf symbology = s.decode.symbologies.stf;
                return symbology.enabled;
            }
        });

        // Returns the shared static map itself, so a caller that changes it also changes what
        // later calls return.
        return mBarcodeList;
    }
}
