/*
 * Configures a barcode reader through a comma-separated text command protocol and reads its
 * settings back. Each exchange sends a command through sdkCommon.sendCommand, then reads the reply
 * with getResponse under the same bare command name; any ErrorCode other than NONE becomes a
 * BarcodeException. openReader and closeReader first send "CMB" and then BAR_OPEN or BAR_CLOSE.
 * setSettings builds three commands from a BarcodeScannerSettings and sends them in order:
 * BAR_SETTING, BAR_CODE, BAR_OPTION. getSettings sends the three matching _GET commands and parses
 * each reply into a new settings object, field by field. setSdkCommon must run before any of
 * these, because every exchange and the delegate setter dereference sdkCommon.
 */
package com.mellerix.scannersdk.Barcode;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Util.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * バーコードに関する制御を行う
 *
 */
public class BarcodeScanner {

	/**
	 * Outside the constructor it is used only for getCommandVer. That version decides whether
	 * BAR_SETTING carries its two trailing fields (version 200 and up) and whether rMQR is sent in
	 * the QR group (version 102 and up).
	 */
	public CommScanner 	commonScanner;		//!< 通信インタフェース周りの制御クラス
	/**
	 * Stays null until setSdkCommon runs. Every command and reply, and the shared delegate and its
	 * lock, are reached through it.
	 */
	private SDKCommon		sdkCommon;

	/**
	 * Constructor
	 * @param commonScanner 通信インタフェース周りの制御クラス
	 */
	public BarcodeScanner(CommScanner commonScanner) {
		// Only the communication object is stored here, so the instance cannot send anything until
		// setSdkCommon is also called.
		this.commonScanner = commonScanner;
	}
	/**
	 * sdkCommon setter
	 * @param sdkCommon	SDK共通のI/N
	 */
	public void setSdkCommon(SDKCommon sdkCommon) {
		// This must be set before openReader, closeReader, setSettings, getSettings or
		// setDataDelegate, since each dereferences it without a null check.
		this.sdkCommon = sdkCommon;
	}
	/**
	 * バーコードのリーダを開く。
	 * @throws BarcodeException	バーコードの読み取りに失敗した場合に送出される例外
	 */
	public void openReader() throws BarcodeException {
		// "CMB" goes first, so a failure there throws before BAR_OPEN is ever sent.
		try {
			setBarCodeScanMode();
			// A false return from sendCommand means no reply is expected, so INVALID_STATUS is
			// thrown without calling getResponse.
			if(true != sdkCommon.sendCommand("BAR_OPEN")){
				throw new BarcodeException(ErrorCode.INVALID_STATUS);
			}
			ResponceDto responceDto = sdkCommon.getResponse("BAR_OPEN");
			// ResponseDtoErrorInfo turns the raw reply into an ErrorCode, and only NONE counts as
			// success.
			ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

			if ( errorCode != ErrorCode.NONE ) {
				throw new BarcodeException(errorCode);
			}

		} catch (BarcodeException be) {
			ErrorCode errorCode = be.getErrorCode();
			// Only these codes reach the caller unchanged; any other code, for example
			// INVALID_COMMAND, is replaced by UNKNOWN. openReader is the only public method here
			// that lets SCANNER_CHARGING through.
			if ((errorCode == ErrorCode.COMMUNICATION_TIMEOUT) || (errorCode == ErrorCode.INVALID_STATUS) || (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)
					|| (errorCode == ErrorCode.SCANNER_CHARGING)) {
				throw be;
			} else {
				// Only BarcodeException is caught here, so a runtime exception thrown inside the
				// try block leaves the method as it is.
				throw new BarcodeException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 * バーコードのリーダを閉じる。
	 * @throws BarcodeException	バーコードの読み取りに失敗した場合に送出される例外
	 */
	public void closeReader() throws BarcodeException  {
		try {
			// The same "CMB" step as in openReader runs before BAR_CLOSE.
			setBarCodeScanMode();
			if(true != sdkCommon.sendCommand("BAR_CLOSE")){
				throw new BarcodeException(ErrorCode.INVALID_STATUS);
			}
			ResponceDto responceDto = sdkCommon.getResponse("BAR_CLOSE");
			ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

			if ( errorCode != ErrorCode.NONE ) {
				throw new BarcodeException(errorCode);
			}

		} catch (BarcodeException be) {
			ErrorCode errorCode = be.getErrorCode();
			// Unlike openReader, SCANNER_CHARGING is not in this list, so here it is reported as
			// UNKNOWN.
			if ((errorCode == ErrorCode.COMMUNICATION_TIMEOUT) || (errorCode == ErrorCode.INVALID_STATUS) || (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
				throw be;
			} else {
				throw new BarcodeException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 * @brief バーコード取得支店で取得したデータを受け取るコールバック関数を設定する
	 * @param barcodeDataDelegate 読み取ったバーコードデータを受け取るコールバック関数をもつ
	 */
	public void setDataDelegate(BarcodeDataDelegate barcodeDataDelegate) {
		// The assignment is made while holding sdkCommon.barcodeDataDelegateLock, the lock object
		// that sdkCommon exposes together with the delegate field. A null delegate is stored as
		// given.
		synchronized (sdkCommon.barcodeDataDelegateLock) {
			sdkCommon.barcodeDataDelegate = barcodeDataDelegate;
		}
	}

	/**
	 * プロファイルを設定する
	 * @param profile 設定するプロファイルクラス
	 * @throws BarcodeException	BarcodeExceptionの例外をそのまま上にあげる
	 */
	public void setSettings(BarcodeScannerSettings profile) throws BarcodeException {

		// The three commands are sent one after another with no rollback. If BAR_CODE fails, the
		// BAR_SETTING already accepted by the reader stays in effect, and BAR_OPTION is never
		// sent.
		try{
			setSettingsBarcodeParams(profile);
			setSettingsReadMode(profile);
			setSettingsOption(profile);
		} catch (BarcodeException be) {
			ErrorCode errorCode = be.getErrorCode();
			// INVALID_COMMAND is passed through here because the builders throw it from
			// setMinValMaxVal when a profile range is out of bounds, before the affected command
			// is sent.
			if ((errorCode == ErrorCode.COMMUNICATION_TIMEOUT) || (errorCode == ErrorCode.INVALID_STATUS) || (errorCode == ErrorCode.INVALID_COMMAND) || (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
				throw be;
			} else {
				throw new BarcodeException(ErrorCode.UNKNOWN);
			}
		}
	}

	/*******************************************************
	 *				 共通部 Start
	 ********************************************************/
	private void setSettingsBarcodeParams(BarcodeScannerSettings profile) throws BarcodeException{
		// Each BAR_SETTING field is a comma followed by uppercase hex from %02X, so a
		// sameBarcodeIntervalTime of 10 gives ",0A". A value above 255 prints three or more hex
		// digits.
		StringBuilder stringBuilder = new StringBuilder("BAR_SETTING");
		// The version is read once here and decides only whether the two fields at the end are
		// appended.
		int commandVer = commonScanner.getCommandVer();
		stringBuilder.append(String.format(",%02X", profile.decode.sameBarcodeIntervalTime));


		// The default branch appends a bare comma, so the field count and the position of every
		// later field stay the same.
		switch(profile.decode.invertMode)
		{
			case DISABLED:
				stringBuilder.append(",00");
				break;

			case AUTO:
				stringBuilder.append(",01");
				break;

			case INVERSION_ONLY:
				stringBuilder.append(",02");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		// The three minimum-length parameters and decodeLevel use the same hex form.
		// splitResponseBarcodeParams parses them back from reply indices 4 to 7 in base 16.
		stringBuilder.append(String.format(",%02X", profile.decode.decodeLevel));

		stringBuilder.append(String.format(",%02X", profile.decode.lengthMinItfParam));

		stringBuilder.append(String.format(",%02X", profile.decode.lengthMinStfParam));

		stringBuilder.append(String.format(",%02X", profile.decode.lengthMinCodabarParam));

		switch(profile.decode.pointScanMode)
		{
			case DISABLED:
				stringBuilder.append(",00");
				break;

			case ENABLED:
				stringBuilder.append(",01");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		switch(profile.scan.markerMode)
		{
			case NORMAL:
				stringBuilder.append(",00");
				break;

			case AHEAD:
				stringBuilder.append(",01");
				break;

			case OFF:
				stringBuilder.append(",02");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		switch(profile.scan.lightMode)
		{
			case AUTO:
				stringBuilder.append(",00");
				break;

			case ALWAYS_ON:
				stringBuilder.append(",01");
				break;

			case OFF:
				stringBuilder.append(",02");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		switch(profile.decode.reverseMode)
		{
			case DISABLED:
				stringBuilder.append(",00");
				break;

			case ENABLED:
				stringBuilder.append(",01");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		switch(profile.decode.mirrorReflection)
		{
			case DISABLED:
				stringBuilder.append(",00");
				break;

			case ENABLED:
				stringBuilder.append(",01");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		// On command version 200 and above, fields for Codabar separation and the GS1 DataBar
		// Limited option are added. For Codabar separation the code is inverted: DISABLED sends 01
		// and ENABLED sends 00. splitResponseBarcodeParams case 13 reverses the same mapping.
		if (commandVer >= 200) {
			switch (profile.decode.symbologies.codabar.separate) {
				case DISABLED:
					stringBuilder.append(",01");
					break;
				case ENABLED:
					stringBuilder.append(",00");
					break;
				default:
					stringBuilder.append(",");
					break;
			}

			switch (profile.decode.symbologies.gs1DataBarLimited.option) {
				case DISABLED:
					stringBuilder.append(",00");
					break;
				case ENABLED:
					stringBuilder.append(",01");
					break;
				default:
					stringBuilder.append(",");
					break;
			}
		}

		// The full parameter string is sent, but the reply is looked up only by the bare name
		// "BAR_SETTING".
		if(true != sdkCommon.sendCommand(stringBuilder.toString())){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("BAR_SETTING");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}
	}
	/*******************************************************
	 *				 共通部 End
	 ********************************************************/


	/*******************************************************
	 *				 2DPro2D_DPM Start
	 ********************************************************/
	private void setSettingsReadMode(BarcodeScannerSettings profile) throws BarcodeException {

		// BAR_CODE is a trigger-mode letter followed by one comma-led group per enabled symbology;
		// disabled symbologies add nothing. For example, MOMENTARY with only Code 128 enabled at
		// lengths 1 to 99 gives "BAR_CODE,M,K:1-99".
		StringBuilder stringBuilder = new StringBuilder("BAR_CODE");

		switch(profile.scan.triggerMode)
		{
			case AUTO_OFF:
				stringBuilder.append(",F");
				break;

			case MOMENTARY:
				stringBuilder.append(",M");
				break;

			case ALTERNATE:
				stringBuilder.append(",A");
				break;

			case CONTINUOUS:
				stringBuilder.append(",C");
				break;

			case TRIGGER_RELEASE:
				stringBuilder.append(",R");
				break;

			default:
				stringBuilder.append(",");
				break;
		}

		// The helpers run in this fixed order, and each returns either "" or a group that starts
		// with a comma. Any of them can throw INVALID_COMMAND from a range check, which stops the
		// method before sendCommand.
		stringBuilder.append(setEanUpc(profile)).	// EAN13/UPC-A,EAN8,UPC-E

		append(setITF(profile)).					// ITF

		append(setSTF(profile)).					// STANDARD CODE 2 OF 5

		append(setCodabar(profile)).				// CODABAR

		append(setCode39(profile)).					// CODE-39

		append(setCode93(profile)).					// CODE-93

		append(setCode128(profile)).				// CODE-128

		append(setGS1DataBar(profile)).				// GS1DataBar,GS1DataBarExpanded,Limited

		append(setQRcode(profile)).					// QR Code,Micro QRcode

		append(setIQRcode(profile)).				// iQR Code

		append(setDataMatrix(profile)).				// DATA MATRIX

		append(setPDF417code(profile)).				// PDF417 / MICROPDF417

		append(setMaxiCode(profile)).				// MAXICODE

		append(setGs1Composite(profile)).			// GS1 Composite Code

		append(multiLineSettings(profile));			// multiline code

		if(true != sdkCommon.sendCommand(stringBuilder.toString())){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("BAR_CODE");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}
	}

	/**
	 * The Q group is built only when QR is enabled with at least one sub-type selected, or when
	 * SQRC is enabled even if QR itself is not. rMQR counts only when the command version is 102
	 * or higher.
	 */
	private String setQRcode(BarcodeScannerSettings profile) throws BarcodeException{

		String qrcodeQ = "";
		int commandVer = commonScanner.getCommandVer();

		if((   true == profile.decode.symbologies.qrCode.enabled &&
				(   true == profile.decode.symbologies.qrCode.model1.enabled ||
						true == profile.decode.symbologies.qrCode.model2.enabled ||
						true == profile.decode.symbologies.microQr.enabled ||
						( commandVer >= 102 && true == profile.decode.symbologies.rmqrCode.enabled ))
		) ||
				(	true == profile.decode.symbologies.sqrc.enabled)
		){
			String splitModeQr = "";
			String model1 = "";
			String model2 = "";
			String microQr = "";
			String sqrc = "";
			String rmqrCode = "";

			// The split-mode letter is attached only to the first part of the group. DISABLED, and
			// any value not listed, leaves it empty.
			switch(profile.decode.symbologies.qrCode.splitMode)
			{
				case EDIT:
					splitModeQr = "E";
					break;

				case NON_EDIT:
					splitModeQr = "C";
					break;

				case BATCH_EDIT:
					splitModeQr = "B";
					break;

				case DISABLED:
				default:
					break;
			}

			if((  profile.decode.symbologies.qrCode.model1.enabled) &&
					( profile.decode.symbologies.qrCode.enabled)
			){
				// setMinValMaxVal either throws or returns text such as "1-22", so the M prefix is
				// added every time this block runs. Model 1 accepts versions 1 to 22, and model 2
				// below accepts 1 to 40.
				model1 = setMinValMaxVal(
						profile.decode.symbologies.qrCode.model1.versionMin,
						profile.decode.symbologies.qrCode.model1.versionMax,
						(short)1,
						(short)22);

				if(false == model1.equals("")){
					model1 = "M" + model1;
				}
			}
			if((  profile.decode.symbologies.qrCode.model2.enabled) &&
					( profile.decode.symbologies.qrCode.enabled)
			){
				model2 = setMinValMaxVal(
						profile.decode.symbologies.qrCode.model2.versionMin,
						profile.decode.symbologies.qrCode.model2.versionMax,
						(short)1,
						(short)40);
				if(false == model2.equals("")){
					model2 = "L" + model2;
				}
			}
			// The two setMinValMaxVal results are discarded; the calls serve only to throw when a
			// cell range falls outside 1 to 6. Since each bound is then one digit, vertical 1 to 6
			// with horizontal 2 to 5 formats as "R12-65". Locale.US keeps the digits ASCII.
			if((profile.decode.symbologies.rmqrCode.enabled)
					&& (true == profile.decode.symbologies.qrCode.enabled)
					&& (commandVer >= 102)){
				//範囲チェックのみ行う
				setMinValMaxVal(
						profile.decode.symbologies.rmqrCode.verticalCell.versionMin,
						profile.decode.symbologies.rmqrCode.verticalCell.versionMax,
						(short)1,
						(short)6);
				setMinValMaxVal(
						profile.decode.symbologies.rmqrCode.horizontalCell.versionMin,
						profile.decode.symbologies.rmqrCode.horizontalCell.versionMax,
						(short)1,
						(short)6);
				rmqrCode = String.format(Locale.US,"R%d%d-%d%d",
						profile.decode.symbologies.rmqrCode.verticalCell.versionMin,
						profile.decode.symbologies.rmqrCode.horizontalCell.versionMin,
						profile.decode.symbologies.rmqrCode.verticalCell.versionMax,
						profile.decode.symbologies.rmqrCode.horizontalCell.versionMax);
			}
			if((  profile.decode.symbologies.microQr.enabled)	&&
					( profile.decode.symbologies.qrCode.enabled)
			){
				microQr = setMinValMaxVal(
						profile.decode.symbologies.microQr.versionMin,
						profile.decode.symbologies.microQr.versionMax,
						(short)1,
						(short)4);

				if(false == microQr.equals("")){
					microQr = "S" +microQr;
				}
			}
			// SQRC is prefixed "U", or "UD" for any incorrect-key setting other than NONE. Its
			// version range is 1 to 40, and it is built even when qrCode.enabled is false.
			if(true == profile.decode.symbologies.sqrc.enabled){
				String incorrectKeyDecode = "";
				if(profile.editing.sqrc.incorrectKeyDecode == BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE){
					incorrectKeyDecode = "U";
				}
				else{
					incorrectKeyDecode = "UD";
				}
				sqrc = incorrectKeyDecode + setMinValMaxVal(
						profile.decode.symbologies.sqrc.versionMin,
						profile.decode.symbologies.sqrc.versionMax,
						(short)1,
						(short)40);
			}

			// Joining rule: parts are placed in the order model1, model2, Micro QR, SQRC, rMQR.
			// The first non-empty part follows ":" and carries the split letter; each later part
			// follows ";". For example, model2 1 to 40 plus Micro QR 1 to 4 with EDIT gives
			// ",Q:L1-40E;S1-4".
			qrcodeQ += ",Q";

			if(false == model1.equals("")){
				qrcodeQ += (":" + model1 + splitModeQr);
			}

			if(false == model2.equals("")){
				if(false == model1.equals("")){
					qrcodeQ += (";" + model2);
				}
				else{
					qrcodeQ += (":" + model2 + splitModeQr);
				}
			}

			//連結規則
			if(false == microQr.equals("")){
				//Micro QR ： Q_Sの形式になる。
				if((true == model1.equals("")) && (true == model2.equals(""))){
					qrcodeQ += (":" + microQr + splitModeQr);
				}
				else{
					qrcodeQ += (";" + microQr);
				}
			}

			if(false == sqrc.equals("")){
				//SQRC ： Q_Uの形式になる。
				if((true == model1.equals("")) && (true == model2.equals("")) && (true == microQr.equals(""))){
					qrcodeQ += (":" + sqrc + splitModeQr);
				}
				else{
					qrcodeQ += (";" + sqrc);
				}
			}
			if(false == rmqrCode.isEmpty()){
				if((true == model1.equals("")) &&
						(true == model2.equals("")) &&
						(true == microQr.equals("")) &&
						(true == sqrc.equals(""))
				){
					qrcodeQ += (":" + rmqrCode + splitModeQr);
				}
				else{
					qrcodeQ += (";" + rmqrCode);
				}
			}
		}

		// This stays "" when the entry condition failed, so no Q group is sent and the reader gets
		// no QR settings.
		return qrcodeQ;
	}

	/**
	 * The G group holds square versions 1 to 61 (prefix S) and rectangle versions 1 to 15 (prefix
	 * R). For example, both enabled at full range with NON_EDIT give ",G:S1-61C;R1-15". If iQR is
	 * enabled with neither shape, the bare ",G" is sent.
	 */
	private String setIQRcode(BarcodeScannerSettings profile) throws BarcodeException {
		String iqrcodeG = "";

		if(true == profile.decode.symbologies.iqrCode.enabled){
			String splitModeIQr = "";
			String square = "";
			String rectangle = "";

			switch(profile.decode.symbologies.iqrCode.splitMode)
			{
				case EDIT:
					splitModeIQr = "E";
					break;

				case NON_EDIT:
					splitModeIQr = "C";
					break;

				case DISABLED:
				default:
					break;
			}

			if(true == profile.decode.symbologies.iqrCode.square.enabled){

				square = setMinValMaxVal(
						profile.decode.symbologies.iqrCode.square.versionMin,
						profile.decode.symbologies.iqrCode.square.versionMax,
						(short)1,
						(short)61);

				if(false == square.equals("")){
					square = "S"+ square;
				}
			}

			if(true == profile.decode.symbologies.iqrCode.rectangle.enabled){

				rectangle = setMinValMaxVal(
						profile.decode.symbologies.iqrCode.rectangle.versionMin,
						profile.decode.symbologies.iqrCode.rectangle.versionMax,
						(short)1,
						(short)15);

				if(false == rectangle.equals("")){
					rectangle = "R"+ rectangle;
				}
			}

			iqrcodeG = ",G";

			//連結規則
			if(false == square.equals("")){
				iqrcodeG += (":" + square + splitModeIQr);
			}

			if(false == rectangle.equals("")){
				if(false == square.equals("")){
					iqrcodeG += (";" + rectangle);
				}
				else{
					iqrcodeG += (":" + rectangle + splitModeIQr);
				}
			}
		}

		return iqrcodeG;
	}

	/**
	 * Both enabled gives ",Y", PDF417 only gives ",Y:M", and MicroPDF417 only gives ",Y:S". With
	 * neither enabled the group is omitted. getPDF417code maps the same three forms back.
	 */
	private String setPDF417code(BarcodeScannerSettings profile) {
		String pdf417code = "";
		if((true == profile.decode.symbologies.pdf417.enabled) &&
				(true == profile.decode.symbologies.microPdf417.enabled)
		){
			pdf417code = ",Y";
		}
		else if((true == profile.decode.symbologies.pdf417.enabled) &&
				(false == profile.decode.symbologies.microPdf417.enabled)
		){
			pdf417code = ",Y:M";
		}
		else if((false == profile.decode.symbologies.pdf417.enabled) &&
				(true == profile.decode.symbologies.microPdf417.enabled)
		){
			pdf417code = ",Y:S";
		}

		return pdf417code;
	}

	/**
	 * MaxiCode takes no parameters, so the group is just the letter or nothing at all.
	 */
	private String setMaxiCode(BarcodeScannerSettings profile) {
		String maxicode = "";

		if(true == profile.decode.symbologies.maxiCode.enabled){
			maxicode = ",X";
		}

		return maxicode;
	}

	/**
	 * Data Matrix uses square code numbers 1 to 24 and rectangle code numbers 1 to 6, with no
	 * split mode. For example, square 1 to 24 alone gives ",Z:S1-24".
	 */
	private String setDataMatrix(BarcodeScannerSettings profile) throws BarcodeException {
		String dataMatrixZ = "";

		if(true == profile.decode.symbologies.dataMatrix.enabled){
			String square = "";
			String rectangle = "";

			if(true == profile.decode.symbologies.dataMatrix.square.enabled){

				square = setMinValMaxVal(
						profile.decode.symbologies.dataMatrix.square.codeNumberMin,
						profile.decode.symbologies.dataMatrix.square.codeNumberMax,
						(short)1,
						(short)24);

				if(false == square.equals("")){
					square = "S"+ square;
				}
			}

			if(true == profile.decode.symbologies.dataMatrix.rectangle.enabled){

				rectangle = setMinValMaxVal(
						profile.decode.symbologies.dataMatrix.rectangle.codeNumberMin,
						profile.decode.symbologies.dataMatrix.rectangle.codeNumberMax,
						(short)1,
						(short)6);

				if(false == rectangle.equals("")){
					rectangle = "R"+ rectangle;
				}
			}

			dataMatrixZ = ",Z";

			//連結規則
			if(false == square.equals("")){
				dataMatrixZ += (":" + square);
			}

			if(false == rectangle.equals("")){
				if(false == square.equals("")){
					dataMatrixZ += (";" + rectangle);
				}
				else{
					dataMatrixZ += (":" + rectangle);
				}
			}
		}

		return dataMatrixZ;
	}

	private String setGs1Composite(BarcodeScannerSettings profile) {
		String gs1Composite = "";

		if(true == profile.decode.symbologies.gs1Composite.enabled){
			gs1Composite = ",V";
		}

		return gs1Composite;
	}

	/**
	 * Each enabled EAN/UPC variant adds its own group: ",A:A" for EAN-13/UPC-A, ",A:B" for EAN-8
	 * and ",A:C" for UPC-E. For example, EAN-13 with flags "4" and "9" and add-on enabled gives
	 * ",A:A49S". The bare all-variant forms that getEanUpc also accepts are never produced here.
	 */
	private String setEanUpc(BarcodeScannerSettings profile){

		StringBuilder eanUpc = new StringBuilder();

		if(true == profile.decode.symbologies.ean13upcA.enabled){
			eanUpc.append(",A:A");
			eanUpc.append(
				setEanUpc(
					false,
					profile.decode.symbologies.ean13upcA.firstCharacter,
					profile.decode.symbologies.ean13upcA.secondCharacter,
					profile.decode.symbologies.ean13upcA.addOn.enabled,
					profile.decode.symbologies.ean13upcA.addOn.addOn2Digit,
					profile.decode.symbologies.ean13upcA.addOn.addOn5Digit)
			);
		}

		if(true == profile.decode.symbologies.ean8.enabled){
			eanUpc.append(",A:B");
			eanUpc.append(
				setEanUpc(
					false,
					profile.decode.symbologies.ean8.firstCharacter,
					profile.decode.symbologies.ean8.secondCharacter,
					profile.decode.symbologies.ean8.addOn.enabled,
					profile.decode.symbologies.ean8.addOn.addOn2Digit,
					profile.decode.symbologies.ean8.addOn.addOn5Digit)
			);
		}

		if(true == profile.decode.symbologies.upcE.enabled){
			eanUpc.append(",A:C");
			eanUpc.append(
				setEanUpc(
					false,
					profile.decode.symbologies.upcE.firstCharacter,
					profile.decode.symbologies.upcE.secondCharacter,
					profile.decode.symbologies.upcE.addOn.enabled,
					profile.decode.symbologies.upcE.addOn.addOn2Digit,
					profile.decode.symbologies.upcE.addOn.addOn5Digit)
			);
		}

		return eanUpc.toString();
	}

	/**
	 * Both character strings must be non-null, since equals is called on each. A second flag
	 * without a first gets "?" in front of it, so first "" and second "5" give "?5". In multi-line
	 * use, isMulti is true and the add-on marker S is left off.
	 */
	private String setEanUpc(boolean isMulti, String firstCharacter, String secondCharacter, boolean enableAddOn, boolean addOn2Digit, boolean addOn5Digit) {

		StringBuilder eanUpc = new StringBuilder();

		if(true != firstCharacter.equals("")){
			eanUpc.append(firstCharacter);
			if(true != secondCharacter.equals("")){
				eanUpc.append(secondCharacter);
			}
		}
		else{
			if(true != secondCharacter.equals("")){
				eanUpc.append("?");
				eanUpc.append(secondCharacter);
			}
		}

		if(true != isMulti){
			if((true == enableAddOn) || (true == addOn2Digit) || (true == addOn5Digit)){
				eanUpc.append("S");
			}
		}

		return eanUpc.toString();
	}

	/**
	 * The single-line ITF form passes empty flag characters, so only the length range and the
	 * check-digit flag are sent.
	 */
	private String setITF(BarcodeScannerSettings profile) throws BarcodeException {
		String itf = "";

		if(true == profile.decode.symbologies.itf.enabled){
			itf = setITF(
					false,
					profile.decode.symbologies.itf.lengthMin,
					profile.decode.symbologies.itf.lengthMax,
					profile.decode.symbologies.itf.verifyCheckDigit,
					"",
					"");
		}

		return itf;
	}

	/**
	 * Lengths must lie between 2 and 99. For example, lengths 6 to 20 with check-digit
	 * verification give ",I:6-20C". The range text is never empty, so the colon is always present.
	 */
	private String setITF(boolean isMulti, short lengthMin, short lengthMax, boolean verifyCheckDigit, String firstCharacter, String secondCharacter) throws BarcodeException {

		String itf = "";
		itf = ",I";
		String lengthItf = setMinValMaxVal(
				lengthMin,
				lengthMax,
				(short)2,
				(short)99);
		String chkDigit = "";

		if(true == verifyCheckDigit){
			chkDigit = "C";
		}

		if((!lengthItf.equals("")) || (!chkDigit.equals(""))){
			itf += (":" + lengthItf + chkDigit);
		}

		//Multiシンボル読取用独自処理
		//シンボル未設定状態で文字指定無しで呼ばれたらMultiシンボル読取以外の処理なので、何もしても反映されない。
		if((true == isMulti) && ((!firstCharacter.equals("")) || (!secondCharacter.equals("")))
		){
			// A colon is added if nothing else wrote one, so the ";" that introduces the flag
			// characters always follows ":".
			if((true == lengthItf.equals("")) && (true == chkDigit.equals(""))){
				itf += ":";
			}

			// For example, in multi-line use lengths 2 to 10 with first "1" and no second flag
			// give ",I:2-10;1". Second "5" with no first flag gives ";?5" instead.
			if((true == firstCharacter.equals("")) && (!secondCharacter.equals(""))){
				itf += (";" + "?" + secondCharacter);
			}
			else{
				itf += (";" + firstCharacter + secondCharacter);
			}
		}

		return itf;
	}

	private String setSTF(BarcodeScannerSettings profile) throws BarcodeException {
		String stf = "";

		if(true == profile.decode.symbologies.stf.enabled){
			stf = setSTF(
					false,
					profile.decode.symbologies.stf.lengthMin,
					profile.decode.symbologies.stf.lengthMax,
					profile.decode.symbologies.stf.verifyCheckDigit,
					profile.decode.symbologies.stf.startStopCharacter);
		}

		return stf;
	}

	/**
	 * Single-line STF appends the start/stop character after "C". For example, lengths 4 to 12
	 * with check and "S" give ",H:4-12CS". Multi-line use drops the start/stop character and
	 * supports no flag characters.
	 */
	private String setSTF(boolean isMulti, short lengthMin, short lengthMax, boolean verifyCheckDigit, String startStopCharacter) throws BarcodeException {

		String stf = "";
		stf = ",H";
		String lengthStf = setMinValMaxVal(
				lengthMin,
				lengthMax,
				(short)2,
				(short)99);
		String chkDigit = "";

		if(true == verifyCheckDigit){
			chkDigit = "C";
		}

		//Multiシンボル読取用独自処理
		//シンボル未設定状態で文字指定無しで呼ばれたらMultiシンボル読取以外の処理なので、何もしても反映されない。
		if(true != isMulti){
			if((!lengthStf.equals("")) || (!chkDigit.equals("")) || (!startStopCharacter.equals(""))){
				stf += (":" + lengthStf + chkDigit + startStopCharacter);
			}
		}
		else{
			if((!lengthStf.equals("")) || (!chkDigit.equals(""))){
				stf += (":" + lengthStf + chkDigit);
			}
		}

		return stf;
	}

	private String setCodabar(BarcodeScannerSettings profile) throws BarcodeException{
		String codabar = "";

		if(true == profile.decode.symbologies.codabar.enabled){
			codabar = setCodabar(
					profile.decode.symbologies.codabar.lengthMin,
					profile.decode.symbologies.codabar.lengthMax,
					profile.decode.symbologies.codabar.startStopCharacter,
					profile.decode.symbologies.codabar.verifyCheckDigit);
		}

		return codabar;
	}

	/**
	 * The order here differs from STF: the start/stop text comes before "C". For example, lengths
	 * 5 to 30, start/stop "ab" and check-digit verification give ",N:5-30abC". The lower length
	 * limit is 3, and getCodabar expects exactly this order when it reads a trailing C.
	 */
	private String setCodabar(short lengthMin, short lengthMax, String startStopCharacter, boolean verifyCheckDigit) throws BarcodeException {

		String codabar = "";

		codabar = ",N";
		String lengthCodabar = setMinValMaxVal(
				lengthMin,
				lengthMax,
				(short)3,
				(short)99);
		String chkDigit = "";

		if(true == verifyCheckDigit){
			chkDigit = "C";
		}

		if((!lengthCodabar.equals("")) || (!chkDigit.equals("")) || (!startStopCharacter.equals(""))){
			codabar += (":" + lengthCodabar + startStopCharacter + chkDigit);
		}

		return codabar;
	}

	private String setCode39(BarcodeScannerSettings profile) throws BarcodeException{
		String code39 = "";

		if(true == profile.decode.symbologies.code39.enabled){
			code39 = setCode39(
					false,
					profile.decode.symbologies.code39.lengthMin,
					profile.decode.symbologies.code39.lengthMax,
					profile.decode.symbologies.code39.verifyCheckDigit,
					"",
					"");
		}

		return code39;
	}

	/**
	 * Code 39 accepts lengths 1 to 99 with an optional "C", and in multi-line use it takes the
	 * same ";" flag suffix as ITF. For example, lengths 1 to 40 with check give ",M:1-40C".
	 */
	private  String setCode39(boolean isMulti, short lengthMin, short lengthMax, boolean verifyCheckDigit, String firstCharacter, String secondCharacter) throws BarcodeException {

		String code39 = "";
		code39 = ",M";
		String lengthCode39 = setMinValMaxVal(
				lengthMin,
				lengthMax,
				(short)1,
				(short)99);
		String chkDigit = "";

		if(true == verifyCheckDigit){
			chkDigit = "C";
		}

		if((!lengthCode39.equals("")) || (!chkDigit.equals(""))){
			code39 += (":" + lengthCode39 + chkDigit);
		}

		//Multiシンボル読取用独自処理
		//シンボル未設定状態で文字指定無しで呼ばれたらMultiシンボル読取以外の処理なので、何もしても反映されない。
		if((true == isMulti) && ((!firstCharacter.equals("")) || (!secondCharacter.equals("")))
		){
			if((true == lengthCode39.equals("")) && (true == chkDigit.equals(""))){
				code39 += ":";
			}

			if((true == firstCharacter.equals("")) && (!secondCharacter.equals(""))){
				code39 += (";" + "?" + secondCharacter);
			}
			else{
				code39 += (";" + firstCharacter + secondCharacter);
			}
		}

		return code39;
	}

	private String setCode93(BarcodeScannerSettings profile) throws BarcodeException{
		String code93 = "";

		if(true == profile.decode.symbologies.code93.enabled){
			code93 = setCode93(
					false,
					profile.decode.symbologies.code93.lengthMin,
					profile.decode.symbologies.code93.lengthMax,
					"",
					"");
		}

		return code93;
	}

	/**
	 * Code 93 has no check-digit option, so the group is only ",L", the range, and in multi-line
	 * use the flag suffix.
	 */
	private String setCode93(boolean isMulti, short lengthMin, short lengthMax, String firstCharacter, String secondCharacter) throws BarcodeException {

		String code93 = "";
		code93 = ",L";
		String lengthCode93 = setMinValMaxVal(
				lengthMin,
				lengthMax,
				(short)1,
				(short)99);

		if(!lengthCode93.equals("")){
			code93 += (":" + lengthCode93);
		}

		//Multiシンボル読取用独自処理
		//シンボル未設定状態で文字指定無しで呼ばれたらMultiシンボル読取以外の処理なので、何もしても反映されない。
		if((true == isMulti) && ((!firstCharacter.equals("")) || (!secondCharacter.equals("")))
		){
			if(true == lengthCode93.equals("")){
				code93 += ":";
			}

			if((true == firstCharacter.equals("")) && (!secondCharacter.equals(""))){
				code93 += (";" + "?" + secondCharacter);
			}
			else{
				code93 += (";" + firstCharacter + secondCharacter);
			}
		}

		return code93;
	}

	private String setCode128(BarcodeScannerSettings profile) throws BarcodeException{
		String code128 = "";

		if(true == profile.decode.symbologies.code128.enabled){
			code128 = setCode128(
					false,
					profile.decode.symbologies.code128.lengthMin,
					profile.decode.symbologies.code128.lengthMax,
					"",
					"");
		}

		return code128;
	}

	/**
	 * Code 128 follows the same shape as Code 93 under the letter K, with lengths 1 to 99.
	 */
	private String setCode128(boolean isMulti, short lengthMin, short lengthMax, String firstCharacter, String secondCharacter) throws BarcodeException {

		String code128 = "";
		code128 = ",K";
		String lengthCode128 = setMinValMaxVal(
				lengthMin,
				lengthMax,
				(short)1,
				(short)99);

		if(!lengthCode128.equals("")){
			code128 += (":" + lengthCode128);
		}

		//Multiシンボル読取用独自処理
		//シンボル未設定状態で文字指定無しで呼ばれたらMultiシンボル読取以外の処理なので、何もしても反映されない。
		if((true == isMulti) && ((!firstCharacter.equals("")) || (!secondCharacter.equals("")))
		){
			if(true == lengthCode128.equals("")){
				code128 += ":";
			}

			if((true == firstCharacter.equals("")) && (!secondCharacter.equals(""))){
				code128 += (";" + "?" + secondCharacter);
			}
			else{
				code128 += (";" + firstCharacter + secondCharacter);
			}
		}

		return code128;
	}

	/**
	 * Up to three separate R groups are produced: S or SS for the base symbology, L for Limited,
	 * and E followed directly by its range, plus S when stacked. All enabled with Expanded 1 to 99
	 * stacked gives ",R:S,R:L,R:E1-99S".
	 */
	private String setGS1DataBar(BarcodeScannerSettings profile) throws BarcodeException {

		String gs1DataBar="";

		if(true == profile.decode.symbologies.gs1DataBar.enabled){
			if(true == profile.decode.symbologies.gs1DataBar.stacked){
				gs1DataBar = ",R:SS";
			}
			else{
				gs1DataBar = ",R:S";
			}
		}

		if(true == profile.decode.symbologies.gs1DataBarLimited.enabled){
			gs1DataBar += ",R:L";
		}

		if(true == profile.decode.symbologies.gs1DataBarExpanded.enabled){
			String lengthGS1DataBar = setMinValMaxVal(
					profile.decode.symbologies.gs1DataBarExpanded.lengthMin,
					profile.decode.symbologies.gs1DataBarExpanded.lengthMax,
					(short)1,
					(short)99);
			gs1DataBar += ",R:E" + lengthGS1DataBar;

			if(true == profile.decode.symbologies.gs1DataBarExpanded.stacked){
				gs1DataBar += "S";
			}
		}

		return gs1DataBar;
	}

	/**
	 * It returns "min-max" or throws INVALID_COMMAND. For example, 3 and 40 with limits 1 to 40
	 * give "3-40". 5 and 4 throw because min is above max. 2 and 100 with limits 2 to 99 build a
	 * partial "2" but still throw, because ret is set only when the max check passes as well.
	 */
	private String setMinValMaxVal(short min, short max, short lowerLimit, short upperLimit) throws BarcodeException {
		String range = "";
		boolean ret = false;

		//最小値・最大値とも0以外で範囲内、かつ最小値<=最大値の場合のみ有効
		if(min <= max)
		{
			boolean minRet = false;

			if((min != 0) && (min >= lowerLimit) && (min <= upperLimit))
			{
				range +=  String.format("%d", min);
				minRet = true;
			}

			if((max != 0) && (max >= lowerLimit) && (max <= upperLimit))
			{
				range +=  String.format("-%d", max);
				ret = minRet;
			}
		}

		if(!ret)
		{
			throw new BarcodeException(ErrorCode.INVALID_COMMAND);
		}
		return range;
	}

	/**
	 * The multi-line group is ",&" followed by one comma-led slot per symbology. An empty first or
	 * second slot becomes a bare ",", so the slot positions are kept. A third slot appears only
	 * when its type is not NONE. For example, Code 39 with lengths 0 to 20 and EAN-13 with flags
	 * "4" and "9" give ",&,M:1-20,A:A49".
	 */
	private String multiLineSettings(BarcodeScannerSettings profile) throws BarcodeException{
		String multiLine = "";

		if(profile.decode.multiLineMode.enabled)
		{
			String firstCommand = makeCommand(
					profile.decode.multiLineMode.symbology1st.symbologyType,
					profile.decode.multiLineMode.symbology1st.firstCharacter,
					profile.decode.multiLineMode.symbology1st.secondCharacter,
					profile.decode.multiLineMode.symbology1st.startStopCharacter,
					profile.decode.multiLineMode.symbology1st.lengthMin,
					profile.decode.multiLineMode.symbology1st.lengthMax,
					profile.decode.multiLineMode.symbology1st.verifyCheckDigit);
			if(firstCommand.isEmpty()){
				firstCommand = ",";
			}
			String secondCommand = makeCommand(
					profile.decode.multiLineMode.symbology2nd.symbologyType,
					profile.decode.multiLineMode.symbology2nd.firstCharacter,
					profile.decode.multiLineMode.symbology2nd.secondCharacter,
					profile.decode.multiLineMode.symbology2nd.startStopCharacter,
					profile.decode.multiLineMode.symbology2nd.lengthMin,
					profile.decode.multiLineMode.symbology2nd.lengthMax,
					profile.decode.multiLineMode.symbology2nd.verifyCheckDigit);
			if(secondCommand.isEmpty()){
				secondCommand = ",";
			}
			String thirdCommand = "";
			if(!(profile.decode.multiLineMode.symbology3rd.symbologyType.equals(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.NONE))) {
				thirdCommand = makeCommand(
						profile.decode.multiLineMode.symbology3rd.symbologyType,
						profile.decode.multiLineMode.symbology3rd.firstCharacter,
						profile.decode.multiLineMode.symbology3rd.secondCharacter,
						profile.decode.multiLineMode.symbology3rd.startStopCharacter,
						profile.decode.multiLineMode.symbology3rd.lengthMin,
						profile.decode.multiLineMode.symbology3rd.lengthMax,
						profile.decode.multiLineMode.symbology3rd.verifyCheckDigit);
				if (thirdCommand.isEmpty()) {
					thirdCommand = ",";
				}
			}
			multiLine = ",&" + firstCommand + secondCommand + thirdCommand;
		}

		return multiLine;
	}

	/**
	 * This maps a multi-line type to its group prefix alone. The three EAN/UPC types share ",A",
	 * and any other type returns an empty string.
	 */
	private String getCode(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType){
		String code = "";

		switch(symbologyType)
		{
			case EAN13UPCA:
				code = ",A";
				break;
			case EAN8:
				code = ",A";
				break;
			case UPCE:
				code = ",A";
				break;
			case INTERLEAVED2OF5:
				code = ",I";
				break;
			case STANDARD2OF5:
				code = ",H";
				break;
			case CODABAR:
				code = ",N";
				break;
			case CODE39:
				code = ",M";
				break;
			case CODE93:
				code = ",L";
				break;
			case CODE128:
				code = ",K";
				break;
			default:
				break;
		}

		return code;
	}

	/**
	 * It builds one multi-line slot. A lengthMin of 0 is replaced by that symbology's lower limit
	 * (2 for ITF and STF, 3 for Codabar, 1 otherwise) so the range check can pass. lengthMax is
	 * not replaced, so a 0 there still throws INVALID_COMMAND. NONE, and any type not listed,
	 * returns "".
	 */
	private String makeCommand(
			BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType,
			String firstCharacter,
			String secondCharacter,
			String startStopCharacter,
			short lengthMin,
			short lengthMax,
			boolean verifyCheckDigit
	) throws BarcodeException {
		StringBuilder sbCommand = new StringBuilder();

		switch(symbologyType)
		{
			case EAN13UPCA:
				sbCommand.append(",A:A");
				sbCommand.append(setEanUpc(true, firstCharacter, secondCharacter, false, false, false));
				break;
			case EAN8:
				sbCommand.append(",A:B");
				sbCommand.append(setEanUpc(true, firstCharacter, secondCharacter, false, false, false));
				break;
			case UPCE:
				sbCommand.append(",A:C");
				sbCommand.append(setEanUpc(true, firstCharacter, secondCharacter, false, false, false));
				break;
			case INTERLEAVED2OF5:
				sbCommand.append(setITF(true, (lengthMin == 0) ? (short)2 : lengthMin, lengthMax, verifyCheckDigit, firstCharacter, secondCharacter));
				break;
			case STANDARD2OF5:
				sbCommand.append(setSTF(true, (lengthMin == 0) ? (short)2 : lengthMin, lengthMax, verifyCheckDigit, ""));
				break;
			case CODABAR:
				sbCommand.append(setCodabar((lengthMin == 0) ? (short)3 : lengthMin, lengthMax, startStopCharacter, verifyCheckDigit));
				break;
			case CODE39:
				sbCommand.append(setCode39(true, (lengthMin == 0) ? (short)1 : lengthMin, lengthMax, verifyCheckDigit, firstCharacter, secondCharacter));
				break;
			case CODE93:
				sbCommand.append(setCode93(true, (lengthMin == 0) ? (short)1 : lengthMin, lengthMax, firstCharacter, secondCharacter));
				break;
			case CODE128:
				sbCommand.append(setCode128(true, (lengthMin == 0) ? (short)1 : lengthMin, lengthMax, firstCharacter, secondCharacter));
				break;
			default:
				break;
		}

		return sbCommand.toString();
	}

		private void setSettingsOption(BarcodeScannerSettings profile) throws BarcodeException {

		// BAR_OPTION is nine two-digit hex bit masks in a fixed order: EAN-13, UPC-A, EAN-8,
		// UPC-E, Code 39, Codabar, ITF, STF, SQRC. splitResponseBarcodeOption reads them back from
		// reply indices 2 to 10.
		StringBuilder stringBuilder = new StringBuilder("BAR_OPTION")
		.append(String.format(",%02X", (profile.editing.ean13.reportCheckDigit ? (byte)1 : (byte)0)));

		// In each mask, bit 1 is report check digit and the higher bits are the options that
		// follow, in order. For example, UPC-E with reportCheckDigit and convertToUpcA is 1 + 4 =
		// 5, sent as ",05". The largest mask, 15, still fits in two digits.
		byte upca = 0;
		if(profile.editing.upcA.reportCheckDigit){
			++upca;
		}
		if(profile.editing.upcA.addLeadingZero){
			upca += (byte)2;
		}
		stringBuilder.append(String.format(",%02X", upca));

		byte ean8 = 0;
		if(profile.editing.ean8.reportCheckDigit){
			++ean8;
		}
		if(profile.editing.ean8.convertToEan13){
			ean8 += (byte)2;
		}
		stringBuilder.append(String.format(",%02X", ean8));

		byte upcE = 0;
		if(profile.editing.upcE.reportCheckDigit){
			++upcE;
		}
		if(profile.editing.upcE.addLeadingZero){
			upcE += (byte)2;
		}
		if(profile.editing.upcE.convertToUpcA){
			upcE += (byte)4;
		}
		if(profile.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA){
			upcE += (byte)8;
		}
		stringBuilder.append(String.format(",%02X", upcE));

		byte code39 = 0;
		if(profile.editing.code39.reportCheckDigit){
			++code39;
		}
		if(profile.editing.code39.reportStartStopCharacter){
			code39 += (byte)2;
		}
		stringBuilder.append(String.format(",%02X", code39));

		byte codabar = 0;
		if(profile.editing.codabar.reportCheckDigit){
			++codabar;
		}
		if(profile.editing.codabar.reportStartStopCharacter){
			codabar += (byte)2;
		}
		if(profile.editing.codabar.convertToUpperCase){
			codabar += (byte)4;
		}
		stringBuilder.append(String.format(",%02X", codabar));

		stringBuilder.append(String.format(",%02X", (profile.editing.itf.reportCheckDigit ? (byte)1 : (byte)0)));

		stringBuilder.append(String.format(",%02X", (profile.editing.stf.reportCheckDigit ? (byte)1 : (byte)0)));

		// Only ONLY_PRIVATE_DATA sets the bit. Every other value sends 00, which reads back as
		// PUBLIC_AND_PRIVATE_DATA.
		stringBuilder.append(String.format(",%02X", (profile.editing.sqrc.correctKeyDecode == BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.ONLY_PRIVATE_DATA ? (byte)1 : (byte)0)));

		if(true != sdkCommon.sendCommand(stringBuilder.toString())){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("BAR_OPTION");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}
	}

	/*******************************************************
	 *				 2DPro2D_DPM End
	 ********************************************************/

	/*******************************************************
	 *				 プロファイルの取得 Start
	 ********************************************************/
	/**
	 *　現在のプロファイルを取得する.
	 *	@return プロファイル情報
	 *	@throws BarcodeException BarcodeExceptionをそのまま上にあげる.
	 */
	public BarcodeScannerSettings getSettings() throws BarcodeException {
		// A freshly constructed settings object supplies the starting values. Any field a reply
		// does not mention keeps that value, and several parsers use the current lengths and
		// versions as fallbacks. The three reads run in this order, and any failure stops the
		// rest.
		BarcodeScannerSettings bp = new BarcodeScannerSettings();
		try {
			getSettingsBarcodeParams(bp);
			getSettingsReadMode(bp);
			getSettingsOption(bp);
		} catch (BarcodeException be) {
			ErrorCode errorCode = be.getErrorCode();
			// Unlike setSettings, INVALID_COMMAND is not in this list, so here it becomes UNKNOWN.
			if ((errorCode == ErrorCode.COMMUNICATION_TIMEOUT) || (errorCode == ErrorCode.INVALID_STATUS) || (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
				throw be;
			} else {
				throw new BarcodeException(ErrorCode.UNKNOWN);
			}
		}
		return bp;
	}


	private void getSettingsBarcodeParams(BarcodeScannerSettings bp) throws BarcodeException {

		if(true != sdkCommon.sendCommand("BAR_SETTING_GET")){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("BAR_SETTING_GET");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}

		// The reply text is parsed only after its error code has been checked as NONE.
		splitResponseBarcodeParams(responceDto.responce, bp);
	}

	private void splitResponseBarcodeParams(String responceStr, BarcodeScannerSettings bp) {
		// Indices 0 and 1 are skipped, and index 2 onward follows the BAR_SETTING field order. A
		// shorter reply leaves the later fields, such as 13 and 14, at their current values, and
		// extra fields are ignored.
		String buf[] = responceStr.split(",");

		for(int i = 0; i < buf.length; i++) {
			switch (i) {
				//既読コントロール
				case 2:
					// The numeric fields are parsed in base 16, so "0A" becomes 10. A non-hex
					// token throws NumberFormatException, which the BarcodeException handler in
					// getSettings does not catch.
					bp.decode.sameBarcodeIntervalTime = Short.parseShort(buf[i], 16);
					break;

				//反転コードコントロール
				case 3:
					switch (buf[i]) {
						case "00":
							bp.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.DISABLED;
							break;
						case "01":
							bp.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.AUTO;
							break;
						case "02":
							bp.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.INVERSION_ONLY;
							break;
						default:
							// An unknown code is logged and the field keeps its current value, so
							// parsing continues with the next index.
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				//デコードレベル
				case 4:
					bp.decode.decodeLevel = Short.parseShort(buf[i], 16);
					break;

				//ITF最少長
				case 5:
					bp.decode.lengthMinItfParam = Short.parseShort(buf[i], 16);
					break;

				//STF最少長
				case 6:
					bp.decode.lengthMinStfParam = Short.parseShort(buf[i], 16);
					break;

				//CODABAR最少長
				case 7:
					bp.decode.lengthMinCodabarParam = Short.parseShort(buf[i], 16);
					break;

				//エイミング時の読取
				case 8:
					switch (buf[i]) {
						case "00":
							bp.decode.pointScanMode = BarcodeScannerSettings.Decode.PointScanMode.DISABLED;
							break;
						case "01":
							bp.decode.pointScanMode = BarcodeScannerSettings.Decode.PointScanMode.ENABLED;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				//エイミングしるし
				case 9:
					switch (buf[i]) {
						case "00":
							bp.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.NORMAL;
							break;
						case "01":
							bp.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.AHEAD;
							break;
						case "02":
							bp.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.OFF;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				//照明ランプ
				case 10:
					switch (buf[i]) {
						case "00":
							bp.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.AUTO;
							break;
						case "01":
							bp.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.ALWAYS_ON;
							break;
						case "02":
							bp.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.OFF;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				//リバースモード
				case 11:
					switch (buf[i]) {
						case "00":
							bp.decode.reverseMode = BarcodeScannerSettings.Decode.ReverseMode.DISABLED;
							break;
						case "01":
							bp.decode.reverseMode = BarcodeScannerSettings.Decode.ReverseMode.ENABLED;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				//鏡像読取
				case 12:
					switch (buf[i]) {
						case "00":
							bp.decode.mirrorReflection = BarcodeScannerSettings.Decode.MirrorReflection.DISABLED;
							break;
						case "01":
							bp.decode.mirrorReflection = BarcodeScannerSettings.Decode.MirrorReflection.ENABLED;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				//CODABAR分割(00:有効, 01:無効)
				case 13:
					// This mapping is the inverse used on the sending side: "00" means separation
					// ENABLED and "01" means DISABLED.
					switch (buf[i]) {
						case "00":
							bp.decode.symbologies.codabar.separate = BarcodeScannerSettings.Decode.Symbologies.Codabar.Separate.ENABLED;
							break;
						case "01":
							bp.decode.symbologies.codabar.separate = BarcodeScannerSettings.Decode.Symbologies.Codabar.Separate.DISABLED;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				case 14:
					switch (buf[i]) {
						case "00":
							bp.decode.symbologies.gs1DataBarLimited.option = BarcodeScannerSettings.Decode.Symbologies.Gs1DataBarLimited.Option.DISABLED;
							break;
						case "01":
							bp.decode.symbologies.gs1DataBarLimited.option = BarcodeScannerSettings.Decode.Symbologies.Gs1DataBarLimited.Option.ENABLED;
							break;
						default:
							LogUtil.i("splitResponseBarcodeParams", "not support params");
							break;
					}
					break;

				default:
					break;
			}
		}
	}

	private void getSettingsReadMode(BarcodeScannerSettings bp) throws BarcodeException {

		if(true != sdkCommon.sendCommand("BAR_CODE_GET")){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("BAR_CODE_GET");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}

		// The BAR_CODE reply lists only the enabled symbologies, so every enabled flag is cleared
		// first. Without that, the default flags would stay set for symbologies the reader did not
		// report.
		clearSymbologyEnabled(bp);
		splitResponseReadMode(responceDto.responce, bp);
	}

	/**
	 * Only enabled flags are reset here. Lengths, versions and flag characters keep their values,
	 * because the token parsers read them as fallbacks. MSI, Plessey and Aztec are cleared, but no
	 * token handled in splitResponseReadMode sets them again.
	 */
	private void clearSymbologyEnabled(BarcodeScannerSettings bp){
		bp.decode.symbologies.ean13upcA.enabled = false;

		bp.decode.symbologies.ean8.enabled = false;

		bp.decode.symbologies.upcE.enabled = false;

		bp.decode.symbologies.itf.enabled = false;

		bp.decode.symbologies.stf.enabled = false;

		bp.decode.symbologies.codabar.enabled = false;

		bp.decode.symbologies.code39.enabled = false;

		bp.decode.symbologies.code93.enabled = false;

		bp.decode.symbologies.code128.enabled = false;

		bp.decode.symbologies.msi.enabled = false;

		bp.decode.symbologies.gs1DataBar.enabled = false;

		bp.decode.symbologies.gs1DataBarLimited.enabled = false;

		bp.decode.symbologies.gs1DataBarExpanded.enabled = false;

		bp.decode.symbologies.gs1Composite.enabled = false;

		bp.decode.symbologies.qrCode.enabled = false;

		bp.decode.symbologies.qrCode.model1.enabled = false;

		bp.decode.symbologies.qrCode.model2.enabled = false;

		bp.decode.symbologies.rmqrCode.enabled = false;

		bp.decode.symbologies.microQr.enabled = false;

		bp.decode.symbologies.sqrc.enabled = false;

		bp.decode.symbologies.iqrCode.enabled = false;

		bp.decode.symbologies.iqrCode.square.enabled = false;

		bp.decode.symbologies.iqrCode.rectangle.enabled = false;

		bp.decode.symbologies.dataMatrix.enabled = false;

		bp.decode.symbologies.dataMatrix.square.enabled = false;

		bp.decode.symbologies.dataMatrix.rectangle.enabled = false;

		bp.decode.symbologies.pdf417.enabled = false;

		bp.decode.symbologies.microPdf417.enabled = false;

		bp.decode.symbologies.maxiCode.enabled = false;

		bp.decode.symbologies.plessey.enabled = false;

		bp.decode.symbologies.aztec.enabled = false;
	}


	/**
	 * Splits the BAR_CODE_GET reply on commas. Index 2 holds the trigger mode, and each later
	 * token is one symbology group keyed by its first letter. Tokens after a bare "&" belong to
	 * multi-line mode and are numbered 1, 2, 3 through multiLineSlot, while 0 means normal reading.
	 * Every token from index 3 on must be non-empty, because charAt(0) is taken.
	 */
	private void splitResponseReadMode(String responceStr, BarcodeScannerSettings bp) {
		String buf[] = responceStr.split(",");
		boolean multi = false;
		short itemNo = 0;
		short multiLineSlot = 0;		//複数行読取のシンボル番号(0:通常読取)

		// Multi-line mode is detected only by the two-character sequence "&,", that is, an
		// ampersand followed by at least one more field.
		if(responceStr.indexOf("&,") >= 0){
			multi = true;
		}
		bp.decode.multiLineMode.enabled = multi;

		if(true == multi){
			// itemNo records the index of the first token that is exactly "&", searching from
			// index 3, the first symbology token.
			for(int i = 3; i < buf.length; i++){
				if(true == (buf[i].equals("&"))){
					itemNo = (short)i;
					break;
				}
			}
		}

		// A reply with fewer than three tokens fails here with an index error, because the trigger
		// mode is read without a length check.
		switch (buf[2]) {
			case "F":
				bp.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.AUTO_OFF;
				break;

			case "M":
				bp.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.MOMENTARY;
				break;

			case "A":
				bp.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.ALTERNATE;
				break;

			case "C":
				bp.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.CONTINUOUS;
				break;

			case "R":
				bp.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.TRIGGER_RELEASE;
				break;

			default:
				LogUtil.i("splitResponseReadMode", "not support params");
				break;
		}
		for(int i = 3; i < buf.length; i++) {
			// When the loop reaches the recorded "&" token, itemNo is reset to 0 and the token
			// falls through to the slot handling below.
			if((itemNo > 0) && (i >= itemNo)){
				if('&' == buf[i].charAt(0)){
					itemNo = 0;
				}
				else{
					continue;
				}
			}
			// Only the parsers for A, I, H, N, M, L and K receive the slot number. The R, Q, G, Z,
			// Y, X and V parsers always write the single-line fields. Tokens with any other first
			// letter, including "&", are ignored by this switch, and the parsers' boolean results
			// are not used.
			switch (buf[i].charAt(0)) {
				//EAN13/UPC-A,EAN8,UPC-E
				case 'A':
					getEanUpc(multiLineSlot, buf[i], bp);
					break;

				//ITF
				case 'I':
					getITF(multiLineSlot, buf[i], bp);
					break;

				//STANDARD CODE 2 OF 5
				case 'H':
					getSTF(multiLineSlot, buf[i], bp);
					break;

				//CODABAR
				case 'N':
					getCodabar(multiLineSlot, buf[i], bp);
					break;

				//CODE-39
				case 'M':
					getCode39(multiLineSlot, buf[i], bp);
					break;

				//CODE-93
				case 'L':
					getCode93(multiLineSlot, buf[i], bp);
					break;

				//CODE-128
				case 'K':
					getCode128(multiLineSlot, buf[i], bp);
					break;

				//GS1DataBar,GS1DataBarExpanded,Limited
				case 'R':
					getGS1DataBar(buf[i], bp);
					break;

				//QR Code,Micro QRcode,rMQR Code
				case 'Q':
					getQRcode(buf[i], bp);
					break;

				//iQR Code
				case 'G':
					getIQRcode(buf[i], bp);
					break;

				//DATA MATRIX
				case 'Z':
					getDataMatrix(buf[i], bp);
					break;

				//PDF417 / MICROPDF417
				case 'Y':
					getPDF417code(buf[i], bp);
					break;

				//MAXICODE
				case 'X':
					getMaxiCode(buf[i], bp);
					break;

				//GS1 Composite Code
				case 'V':
					getGs1Composite(buf[i], bp);
					break;

				default:
					break;
			}

			// After "&", each token advances the slot after it is parsed. In
			// "...,K:1-99,&,M:1-20,A:A49", K is read as slot 0, M as slot 1 and A as slot 2. A
			// fourth token would get slot 4, which getMultiSettings rejects.
			if(multiLineSlot > 0){
				if('&' != buf[i].charAt(0)){
					multiLineSlot += 1;
				}
			}

			// This check comes after the increment so the "&" token itself does not count, and the
			// next token starts at slot 1.
			if(('&' == buf[i].charAt(0))) {
				multiLineSlot = 1;
			}
		}
	}

	/**
	 * Accepted forms are "A"/"A:" (all three variants, no add-on), "A:S" (all three with add-on),
	 * "A:A", "A:B" or "A:C" with an optional trailing S, those same three with flag characters as
	 * in "A:A49S", and "A:" followed directly by flags for all three. In multi-line slots the
	 * add-on state is not stored.
	 */
	private boolean getEanUpc(short multiLineSlot,String code, BarcodeScannerSettings bp){

		boolean getEnabled = false;
		boolean getAddOn = false;
		boolean getAllEanUpc = false;		//EAN-13/UPC-A,EAN-8,UPC-Eを一括で設定する
		String getEanUpcNo = "";			//個別に設定するシンボル
		BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.NONE;
		String firstCharacter = "";
		String secondCharacter = "";
		String[] buf;

		switch(code){
			case "A":
			case "A:":
				getAllEanUpc = true;
				getAddOn = false;
				break;
			case "A:S":
				getAllEanUpc = true;
				getAddOn = true;
				break;
			case "A:A":
				barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
				getEanUpcNo = "A";
				getEnabled = true;
				break;
			case "A:B":
				barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
				getEanUpcNo = "B";
				getEnabled = true;
				break;
			case "A:C":
				barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
				getEanUpcNo = "C";
				getEnabled = true;
				break;
			case "A:AS":
				barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
				getEanUpcNo = "A";
				getEnabled = true;
				getAddOn = true;
				break;
			case "A:BS":
				barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
				getEanUpcNo = "B";
				getEnabled = true;
				getAddOn = true;
				break;
			case "A:CS":
				barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
				getEanUpcNo = "C";
				getEnabled = true;
				getAddOn = true;
				break;
			default:
				// Tokens that reach this point need at least three characters, since the prefix is
				// taken with substring(0, 3).
				switch (code.substring(0, 3)) {
					case "A:A":
						barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
						getEanUpcNo = "A";
						// The flags come from the text after the variant letter. For example,
						// "A:A49S" gives "49S", which yields ["4","9"] with add-on true. If
						// getCountryFlag rejects the text, getEnabled stays false and the variant
						// is not recorded.
						buf = getCountryFlag(code.substring(3));
						if(null != buf[0]){
							firstCharacter = buf[0];
							secondCharacter = buf[1];
							getEnabled = true;
						}
						getAddOn = getAddOn(code.substring(3));
						break;
					case "A:B":
						barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
						getEanUpcNo = "B";
						buf = getCountryFlag(code.substring(3));
						if(null != buf[0]){
							firstCharacter = buf[0];
							secondCharacter = buf[1];
							getEnabled = true;
						}
						getAddOn = getAddOn(code.substring(3));
						break;
					case "A:C":
						barcodeType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
						getEanUpcNo = "C";
						buf = getCountryFlag(code.substring(3));
						if(null != buf[0]){
							firstCharacter = buf[0];
							secondCharacter = buf[1];
							getEnabled = true;
						}
						getAddOn = getAddOn(code.substring(3));
						break;
					default:
						// "A:" followed by flags, as in "A:49", applies the same flags to all
						// three variants, but only in single-line reading. In a multi-line slot
						// this form records nothing. getEanUpcNo stays empty, so the later block
						// does not write the variant again.
						if(multiLineSlot == 0){
							buf = getCountryFlag(code.substring(2));
							if(null != buf[0]){
								firstCharacter = buf[0];
								secondCharacter = buf[1];
								getEnabled = true;
							}
							getAddOn = getAddOn(code.substring(2));
							if(true == getEnabled){
								getEanUpcSub("A", true, getAddOn, false, false, firstCharacter, secondCharacter, bp);
								getEanUpcSub("B", true, getAddOn, false, false, firstCharacter, secondCharacter, bp);
								getEanUpcSub("C", true, getAddOn, false, false, firstCharacter, secondCharacter, bp);
							}
						}
						break;
				}
				break;
		}

		// This runs for "A", "A:" and "A:S" at any slot. It clears flag characters on all three
		// variants and sets getEnabled, so in a multi-line slot getMultiSettings below also runs,
		// with barcodeType still NONE.
		if(true == getAllEanUpc){
			getEanUpcSub("A",true, getAddOn, false, false,"","",bp);
			getEanUpcSub("B",true, getAddOn, false, false,"","",bp);
			getEanUpcSub("C",true, getAddOn, false, false,"","",bp);
			getEnabled = true;
		}

		if(true == getEnabled){
			// Single-line reading writes only the named variant. A multi-line slot stores the type
			// and flags, with lengths 0 and no check digit.
			if(multiLineSlot == 0){
				if(false == getEanUpcNo.isEmpty()){
					getEanUpcSub(getEanUpcNo, true, getAddOn, false, false, firstCharacter, secondCharacter, bp);
				}
			}
			else{
				getEnabled = getMultiSettings(
						multiLineSlot,
						barcodeType,
						firstCharacter,
						secondCharacter,
						"",
						(short)0,
						(short)0,
						false,
						bp);
			}
		}

		return getEnabled;
	}

	/**
	 * It returns {first, second} on success and {null, null} otherwise. Each flag must be "?" or a
	 * digit. Accepted shapes are one character ("4"), two characters ("49", or "4S" for add-on),
	 * or three characters ending in S ("49S"). For example, "49S" gives ["4","9"], "4S" gives
	 * ["4",""], and "123" gives nulls. The input must not be empty, because charAt(0) is read.
	 */
	private String[] getCountryFlag(String code){
		String flagOutput = "";

		String []ret = new String[2];
		ret[0] = null;
		ret[1] = null;

		Map<String, String> countryCodesMap = new HashMap<String, String>(){
			{
				put("?", "?");
				put("0", "0");
				put("1", "1");
				put("2", "2");
				put("3", "3");
				put("4", "4");
				put("5", "5");
				put("6", "6");
				put("7", "7");
				put("8", "8");
				put("9", "9");
			}
		};

		boolean flagResult = false;
		String tmpFlag = String.valueOf(code.charAt(0));
		int length = code.length();

		if(1 == length){
			flagResult = true;
		}
		else if(2 == length || (3 == length && code.endsWith("S"))){
			//2文字目はアドオン指定(S)または第2フラグ
			String secondFlag = String.valueOf(code.charAt(1));
			if(true == secondFlag.equals("S")){
				flagResult = true;
			}
			else{
				flagOutput = secondFlag;
				// A second character other than S must also be a valid flag. Because the map's
				// keys equal its values, containsValue works as a set-membership test.
				flagResult = countryCodesMap.containsValue(secondFlag);
			}
		}

		if(true == flagResult){
			flagResult = countryCodesMap.containsValue(tmpFlag);
		}

		if(true == flagResult){
			ret[0] = tmpFlag;
			ret[1] = flagOutput;
		}

		return ret;
	}

	private boolean getAddOn(String code){
		boolean getAddOn = false;

		// Any trailing S counts, so "4S" and "49S" both report an add-on.
		if(true == code.endsWith("S")){
			getAddOn = true;
		}
		return getAddOn;
	}

	/**
	 * It overwrites all six fields of the variant named "A", "B" or "C", including both flags. Any
	 * other letter changes nothing and returns false.
	 */
	private boolean getEanUpcSub(String no, boolean enabled, boolean addOn, boolean addOn2Digit, boolean addOn5Digit, String firstCharacter, String secondCharacter, BarcodeScannerSettings bp){
		boolean getRet = true;

		switch(no){
			case "A":
				bp.decode.symbologies.ean13upcA.enabled = enabled;
				bp.decode.symbologies.ean13upcA.addOn.enabled = addOn;
				bp.decode.symbologies.ean13upcA.addOn.addOn2Digit = addOn2Digit;
				bp.decode.symbologies.ean13upcA.addOn.addOn5Digit = addOn5Digit;
				bp.decode.symbologies.ean13upcA.firstCharacter = firstCharacter;
				bp.decode.symbologies.ean13upcA.secondCharacter = secondCharacter;
				break;

			case "B":
				bp.decode.symbologies.ean8.enabled = enabled;
				bp.decode.symbologies.ean8.addOn.enabled = addOn;
				bp.decode.symbologies.ean8.addOn.addOn2Digit = addOn2Digit;
				bp.decode.symbologies.ean8.addOn.addOn5Digit = addOn5Digit;
				bp.decode.symbologies.ean8.firstCharacter = firstCharacter;
				bp.decode.symbologies.ean8.secondCharacter = secondCharacter;
				break;

			case "C":
				bp.decode.symbologies.upcE.enabled = enabled;
				bp.decode.symbologies.upcE.addOn.enabled = addOn;
				bp.decode.symbologies.upcE.addOn.addOn2Digit = addOn2Digit;
				bp.decode.symbologies.upcE.addOn.addOn5Digit = addOn5Digit;
				bp.decode.symbologies.upcE.firstCharacter = firstCharacter;
				bp.decode.symbologies.upcE.secondCharacter = secondCharacter;
				break;

			default:
				getRet = false;
				break;
		}

		return getRet;
	}

	/**
	 * ITF forms: "I"/"I:" enable ITF with the current lengths, "I:C" also turns on check-digit
	 * verification, and "I:<min>-<max>[C][;<flags>]" gives full details. Any "C" anywhere after
	 * the prefix sets check-digit verification. For example, "I:6-20C" gives min 6, max 20 and
	 * check on.
	 */
	private boolean getITF(short multiLineSlot, String str, BarcodeScannerSettings bp){

		boolean getItf = false;
		short getMin = bp.decode.symbologies.itf.lengthMin;
		short getMax = bp.decode.symbologies.itf.lengthMax;
		boolean getCheck = bp.decode.symbologies.itf.verifyCheckDigit;
		String getFirstCharacter = "";
		String getSecondCharacter = "";

		if((true == str.equals("I")) || (true == str.equals("I:"))){
			getItf = true;
		}
		else if(true == str.equals("I:C")){
			getItf = true;
			getCheck = true;
		}
		else if(true == str.substring(0,2).equals("I:")){
			getItf = true;

			if(str.indexOf("C") >= 0){
				getCheck = true;
			}

			// In a multi-line slot, "I:;" and "I:C;" carry flags with no range, so the current
			// lengths are kept and not parsed.
			if(multiLineSlot > 0 && (true == str.substring(0,3).equals("I:;") || true == str.substring(0,4).equals("I:C;"))){
				getItf = true;
			}
			else{
				getMin = getMinVal(str.substring(2),bp.decode.symbologies.itf.lengthMin);
				getMax = getMaxVal(str.substring(2),"-",bp.decode.symbologies.itf.lengthMax);

				// Out-of-range values, including the -1 that getMinVal and getMaxVal return for
				// malformed text, reject the token and leave the settings unchanged.
				if(getMin < 2 || getMin > 99){
					getItf = false;
				}

				if(getMax < 2 || getMax > 99){
					getItf = false;
				}

				if(getMin > getMax){
					getItf = false;
				}
			}

			if(multiLineSlot > 0){

				// The text after the first ";" is split into flags: two characters give first and
				// second, one gives first only, and more than two rejects the token. A "?" is
				// stored as given, so "I:2-10;?5" records first "?" and second "5".
				String[] strarray = str.split(";");
				if(strarray.length > 1){
					switch(strarray[1].length()){
						case 2:
							getFirstCharacter = strarray[1].substring(0,1);
							getSecondCharacter = strarray[1].substring(1);
							break;
						case 1:
							getFirstCharacter = strarray[1].substring(0,1);
							break;
						case 0:
							break;
						default:
							getItf = false;
							break;
					}
				}
			}
			else if(multiLineSlot == 0 && str.indexOf(";") >= 0){
				//複数行読取以外では文字指定は不正
				getItf = false;
			}
		}

		// Single-line reading writes the ITF fields; a multi-line slot stores the same values
		// through getMultiSettings.
		if(true == getItf){
			if(multiLineSlot == 0){
				bp.decode.symbologies.itf.enabled = getItf;
				bp.decode.symbologies.itf.lengthMin = getMin;
				bp.decode.symbologies.itf.lengthMax = getMax;
				bp.decode.symbologies.itf.verifyCheckDigit = getCheck;
			}
			else{
				getItf = getMultiSettings(
						multiLineSlot,
						BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.INTERLEAVED2OF5,
						getFirstCharacter,
						getSecondCharacter,
						"",
						getMin,
						getMax,
						getCheck,
						bp);
			}
		}

		return getItf;
	}

	private boolean getSTF(short multiLineSlot, String str, BarcodeScannerSettings bp) {

		boolean getStf = false;
		short getMin = bp.decode.symbologies.stf.lengthMin;
		short getMax = bp.decode.symbologies.stf.lengthMax;
		boolean getCheck = bp.decode.symbologies.stf.verifyCheckDigit;
		String getStartStopCharacter = bp.decode.symbologies.stf.startStopCharacter;

		// A trailing S or N is taken as the start/stop character. The exact-match checks below
		// append this character, so "H:CS" matches the check-digit branch.
		if(str.endsWith("S")){
			getStartStopCharacter = "S";
		}
		else if(str.endsWith("N")){
			getStartStopCharacter = "N";
		}

		if((true == str.equals("H")) || (true == str.equals("H:"))) {
			getStf = true;
		}
		else if(true == str.equals("H:C" + getStartStopCharacter)){
			getStf = true;
			getCheck = true;
		}
		else if(true == str.equals("H:" + getStartStopCharacter)){
			getStf = true;
		}
		else if(true == str.substring(0,2).equals("H:")) {
			// For example, "H:4-12CS" sets check on through its "C", and getMinVal and getMaxVal
			// read 4 and 12. Lengths must lie between 2 and 99. STF tokens have no ";" flag
			// handling.
			getStf = true;

			if(str.indexOf("C") >= 0){
				getCheck = true;
			}

			getMin = getMinVal(str.substring(2),bp.decode.symbologies.stf.lengthMin);
			getMax = getMaxVal(str.substring(2),"-",bp.decode.symbologies.stf.lengthMax);

			if(getMin < 2 || getMin > 99){
				getStf = false;
			}

			if(getMax < 2 || getMax > 99){
				getStf = false;
			}

			if(getMin > getMax){
				getStf = false;
			}

		}

		if(true == getStf){
			if(multiLineSlot == 0){
				bp.decode.symbologies.stf.enabled = getStf;
				bp.decode.symbologies.stf.lengthMin = getMin;
				bp.decode.symbologies.stf.lengthMax = getMax;
				bp.decode.symbologies.stf.verifyCheckDigit = getCheck;
				bp.decode.symbologies.stf.startStopCharacter = getStartStopCharacter;
			}
			else{
				getStf = getMultiSettings(
						multiLineSlot,
						BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.STANDARD2OF5,
						"",
						"",
						getStartStopCharacter,
						getMin,
						getMax,
						getCheck,
						bp);
			}
		}
		return getStf;
	}

	/**
	 * The start/stop alphabet is "?", A to D and a to d, and the Codabar builder writes the
	 * start/stop pair before any trailing "C". Lengths must lie between 3 and 99.
	 */
	private boolean getCodabar(short multiLineSlot, String str, BarcodeScannerSettings bp){
		boolean getCodabar = false;
		boolean getCheckDigit = bp.decode.symbologies.codabar.verifyCheckDigit;
		String getStartStopChar = bp.decode.symbologies.codabar.startStopCharacter;
		short getMin = bp.decode.symbologies.codabar.lengthMin;
		short getMax = bp.decode.symbologies.codabar.lengthMax;
		Map<String, String> startStopCodesMap = new HashMap<String, String>(){
			{
				put("?", "?");
				put("A", "A");
				put("B", "B");
				put("C", "C");
				put("D", "D");
				put("a", "a");
				put("b", "b");
				put("c", "c");
				put("d", "d");
			}
		};
		if((true == str.equals("N")) || (true == str.equals("N:"))){
			getCodabar = true;
		}
		else if(true == str.equals("N:C")){
			getCodabar = true;
			getCheckDigit = true;
		}
		else if(true == str.substring(0,2).equals("N:")){
			getCodabar = true;
			// A trailing C is ambiguous, because C is also a start/stop letter. "N:5-30abC" reads
			// as start/stop "ab" with check on. "N:5-30aC" has a non-member before "a", so it
			// reads as start/stop "aC" with check off.
			if(true == str.endsWith("C")){
				getStartStopChar = "";
				getCheckDigit = true;
				if(startStopCodesMap.containsValue(str.substring(str.length() - 2,str.length() - 1))){
					if(!startStopCodesMap.containsValue(str.substring(str.length() - 3,str.length() - 2))){
						getStartStopChar = str.substring(str.length() - 2);
						getCheckDigit = false;
					}
					else{
						getStartStopChar = str.substring(str.length() - 3,str.length() - 1);
					}
				}
			}
			else{
				// Without a trailing C, check-digit verification is turned off. The last two
				// characters are taken as start/stop only if the last one is in the alphabet, so
				// "N:5-30ab" gives "ab".
				getStartStopChar = "";
				getCheckDigit = false;
				if(startStopCodesMap.containsValue(str.substring(str.length() - 1))){
					getStartStopChar = str.substring(str.length() - 2);
				}
			}

			getMin = getMinVal(str.substring(2),bp.decode.symbologies.codabar.lengthMin);
			getMax = getMaxVal(str.substring(2),"-",bp.decode.symbologies.codabar.lengthMax);

			if(getMin < 3 || getMin > 99){
				getCodabar = false;
			}

			if(getMax < 3 || getMax > 99){
				getCodabar = false;
			}

			if(getMin > getMax) {
				getCodabar = false;
			}
		}

		if(true == getCodabar){
			if(multiLineSlot == 0){
				bp.decode.symbologies.codabar.enabled = getCodabar;
				bp.decode.symbologies.codabar.lengthMin = getMin;
				bp.decode.symbologies.codabar.lengthMax = getMax;
				bp.decode.symbologies.codabar.verifyCheckDigit = getCheckDigit;
				bp.decode.symbologies.codabar.startStopCharacter = getStartStopChar;
			}
			else{
				getCodabar = getMultiSettings(
						multiLineSlot,
						BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODABAR,
						"",
						"",
						getStartStopChar,
						getMin,
						getMax,
						getCheckDigit,
						bp);
			}
		}
		return getCodabar;
	}

	/**
	 * Code 39 is parsed like ITF, including the "M:;" and "M:C;" flag-only forms, but with lengths
	 * 1 to 99. For example, "M:1-40C" gives min 1, max 40 and check on.
	 */
	private boolean getCode39(short multiLineSlot, String str, BarcodeScannerSettings bp){

		boolean getCode39 = false;
		short getMin = bp.decode.symbologies.code39.lengthMin;
		short getMax = bp.decode.symbologies.code39.lengthMax;
		boolean getCheck = bp.decode.symbologies.code39.verifyCheckDigit;
		String getFirstCharacter = "";
		String getSecondCharacter = "";

		if((true == str.equals("M")) || (true == str.equals("M:"))){
			getCode39 = true;
		}
		else if(true == str.equals("M:C")){
			getCode39 = true;
			getCheck = true;
		}
		else if(true == str.substring(0,2).equals("M:")){
			getCode39 = true;

			if(str.indexOf("C") >= 0){
				getCheck = true;
			}

			if(multiLineSlot > 0 && (true == str.substring(0,3).equals("M:;") || true == str.substring(0,4).equals("M:C;"))){
				getCode39 = true;
			}
			else{

				getMin = getMinVal(str.substring(2),bp.decode.symbologies.code39.lengthMin);
				getMax = getMaxVal(str.substring(2),"-",bp.decode.symbologies.code39.lengthMax);

				if(getMin < 1 || getMin > 99){
					getCode39 = false;
				}

				if(getMax < 1 || getMax > 99){
					getCode39 = false;
				}

				if(getMin > getMax){
					getCode39 = false;
				}
			}

			if(multiLineSlot > 0){

				String[] strarray = str.split(";");

				if(strarray.length > 1){
					switch(strarray[1].length()){
						case 2:
							getFirstCharacter = strarray[1].substring(0,1);
							getSecondCharacter = strarray[1].substring(1);
							break;
						case 1:
							getFirstCharacter = strarray[1].substring(0,1);
							break;
						case 0:
							break;
						default:
							getCode39 = false;
							break;
					}
				}
			}
			else if(multiLineSlot == 0 && str.indexOf(";") >= 0){
				//複数行読取以外では文字指定は不正
				getCode39 = false;
			}
		}

		if(true == getCode39){
			if(multiLineSlot == 0){
				bp.decode.symbologies.code39.enabled = getCode39;
				bp.decode.symbologies.code39.lengthMin = getMin;
				bp.decode.symbologies.code39.lengthMax = getMax;
				bp.decode.symbologies.code39.verifyCheckDigit = getCheck;
			}
			else{
				getCode39 = getMultiSettings(
						multiLineSlot,
						BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE39,
						getFirstCharacter,
						getSecondCharacter,
						"",
						getMin,
						getMax,
						getCheck,
						bp);
			}
		}

		return getCode39;
	}

	/**
	 * Code 93 has no check digit. Its slot is always stored with verifyCheckDigit false, and
	 * lengths must lie between 1 and 99.
	 */
	private boolean getCode93(short multiLineSlot, String str, BarcodeScannerSettings bp){

		boolean getCode93 = false;
		short getMin = bp.decode.symbologies.code93.lengthMin;
		short getMax = bp.decode.symbologies.code93.lengthMax;
		String getFirstCharacter = "";
		String getSecondCharacter = "";

		if((true == str.equals("L")) || (true == str.equals("L:"))){
			getCode93 = true;
		}
		else if(true == str.substring(0,2).equals("L:")) {
			getCode93 = true;

			getMin = getMinVal(str.substring(2),bp.decode.symbologies.code93.lengthMin);
			getMax = getMaxVal(str.substring(2),"-",bp.decode.symbologies.code93.lengthMax);

			if(getMin < 1 || getMin > 99){
				getCode93 = false;
			}

			if(getMax < 1 || getMax > 99){
				getCode93 = false;
			}

			if(getMin > getMax){
				getCode93 = false;
			}

			if(multiLineSlot > 0){

				String[] strarray = str.split(";");
				if(strarray.length > 1){
					switch(strarray[1].length()){
						case 2:
							getFirstCharacter = strarray[1].substring(0,1);
							getSecondCharacter = strarray[1].substring(1);
							break;
						case 1:
							getFirstCharacter = strarray[1].substring(0,1);
							break;
						case 0:
							break;
						default:
							getCode93 = false;
							break;
					}
				}
			}
			else if(multiLineSlot == 0 && str.indexOf(";") >= 0){
				//複数行読取以外では文字指定は不正
				getCode93 = false;
			}
		}

		if(true == getCode93){
			if(multiLineSlot == 0){
				bp.decode.symbologies.code93.enabled = getCode93;
				bp.decode.symbologies.code93.lengthMin = getMin;
				bp.decode.symbologies.code93.lengthMax = getMax;
			}
			else{
				getCode93 = getMultiSettings(
						multiLineSlot,
						BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE93,
						getFirstCharacter,
						getSecondCharacter,
						"",
						getMin,
						getMax,
						false,
						bp);
			}
		}

		return getCode93;
	}

	/**
	 * Code 128 follows Code 93 exactly, under the letter K.
	 */
	private boolean getCode128(short multiLineSlot, String str, BarcodeScannerSettings bp){

		boolean getCode128 = false;
		short getMin = bp.decode.symbologies.code128.lengthMin;
		short getMax = bp.decode.symbologies.code128.lengthMax;
		String getFirstCharacter = "";
		String getSecondCharacter = "";

		if((true == str.equals("K")) || (true == str.equals("K:"))){
			getCode128 = true;
		}
		else if(true == str.substring(0,2).equals("K:")) {
			getCode128 = true;

			getMin = getMinVal(str.substring(2),bp.decode.symbologies.code128.lengthMin);
			getMax = getMaxVal(str.substring(2),"-",bp.decode.symbologies.code128.lengthMax);

			if(getMin < 1 || getMin > 99){
				getCode128 = false;
			}

			if(getMax < 1 || getMax > 99){
				getCode128 = false;
			}

			if(getMin > getMax){
				getCode128 = false;
			}

			if(multiLineSlot > 0){

				String[] strarray = str.split(";");
				if(strarray.length > 1){
					switch(strarray[1].length()){
						case 2:
							getFirstCharacter = strarray[1].substring(0,1);
							getSecondCharacter = strarray[1].substring(1);
							break;
						case 1:
							getFirstCharacter = strarray[1].substring(0,1);
							break;
						case 0:
							break;
						default:
							getCode128 = false;
							break;
					}
				}
			}
			else if(multiLineSlot == 0 && str.indexOf(";") >= 0){
				//複数行読取以外では文字指定は不正
				getCode128 = false;
			}
		}

		if(true == getCode128){
			if(multiLineSlot == 0){
				bp.decode.symbologies.code128.enabled = getCode128;
				bp.decode.symbologies.code128.lengthMin = getMin;
				bp.decode.symbologies.code128.lengthMax = getMax;
			}
			else{
				getCode128 = getMultiSettings(
						multiLineSlot,
						BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE128,
						getFirstCharacter,
						getSecondCharacter,
						"",
						getMin,
						getMax,
						false,
						bp);
			}
		}

		return getCode128;
	}

	/**
	 * Each R token is handled on its own. "R" and "R:" enable all three kinds with their current
	 * stacking and Expanded lengths. "R:S", "R:SS", "R:L", "R:E" and "R:ES" set one kind.
	 * "R:E<min>-<max>[S]" sets the Expanded lengths, so "R:E1-99S" gives 1 to 99, stacked.
	 */
	private boolean getGS1DataBar(String str, BarcodeScannerSettings bp){

		boolean enabled = true;
		boolean gs1DataBarStacked = bp.decode.symbologies.gs1DataBar.stacked;
		boolean gs1DataBarExpandedStacked = bp.decode.symbologies.gs1DataBarExpanded.stacked;
		short gs1DataBarExpandedMin = bp.decode.symbologies.gs1DataBarExpanded.lengthMin;
		short gs1DataBarExpandedMax = bp.decode.symbologies.gs1DataBarExpanded.lengthMax;

		switch(str){

			case "R":
			case "R:":
				getGS1DataBarSub("R:S", true, gs1DataBarStacked, (short)0, (short)0, bp);
				getGS1DataBarSub("R:L", true, false, (short)0, (short)0, bp);
				getGS1DataBarSub("R:E", true, gs1DataBarExpandedStacked, gs1DataBarExpandedMin, gs1DataBarExpandedMax, bp);
				break;
			case "R:S":
				// The exact "R:S" form sets stacked to false explicitly instead of keeping the
				// current value.
				getGS1DataBarSub("R:S", true, false, (short)0, (short)0, bp);
				break;
			case "R:SS":
				getGS1DataBarSub("R:S", true, true, (short)0, (short)0, bp);
				break;
			case "R:L":
				getGS1DataBarSub("R:L", true, false, (short)0, (short)0, bp);
				break;
			case "R:E":
				getGS1DataBarSub("R:E", true, false, gs1DataBarExpandedMin, gs1DataBarExpandedMax, bp);
				break;
			case "R:ES":
				getGS1DataBarSub("R:E", true, true, gs1DataBarExpandedMin, gs1DataBarExpandedMax, bp);
				break;
			default:
				boolean getGs1DataBarExpanded = true;
				short getMin = 0;
				short getMax = 0;

				if(true == str.substring(0,3).equals("R:E")) {
					getMin = getMinVal(str.substring(3), bp.decode.symbologies.gs1DataBarExpanded.lengthMin);
					getMax = getMaxVal(str.substring(3), "-", bp.decode.symbologies.gs1DataBarExpanded.lengthMax);

					if (getMin < 1 || getMin > 99) {
						getGs1DataBarExpanded = false;
					}

					if (getMax < 1 || getMax > 99) {
						getGs1DataBarExpanded = false;
					}

					if (getMin > getMax) {
						getGs1DataBarExpanded = false;
					}

					if (true == getGs1DataBarExpanded) {
						if (true == str.endsWith("S")) {
							getGS1DataBarSub("R:E", true, true, getMin, getMax, bp);
						} else {
							getGS1DataBarSub("R:E", true, false, getMin, getMax, bp);
						}
					}
				}
				else{
					getGs1DataBarExpanded = false;
				}
				enabled = getGs1DataBarExpanded;
		}

		return enabled;
	}

	/**
	 * It writes only the fields for the code named "R:S", "R:L" or "R:E"; any other code returns
	 * false and changes nothing.
	 */
	private boolean getGS1DataBarSub(String no, boolean enabled, boolean stacked, short min, short max, BarcodeScannerSettings bp){

		boolean getSub = true;

		switch(no){

			case "R:S":
				bp.decode.symbologies.gs1DataBar.enabled = enabled;
				bp.decode.symbologies.gs1DataBar.stacked = stacked;
				break;

			case "R:L":
				bp.decode.symbologies.gs1DataBarLimited.enabled = enabled;
				break;

			case "R:E":
				bp.decode.symbologies.gs1DataBarExpanded.enabled = enabled;
				bp.decode.symbologies.gs1DataBarExpanded.stacked = stacked;
				bp.decode.symbologies.gs1DataBarExpanded.lengthMin = min;
				bp.decode.symbologies.gs1DataBarExpanded.lengthMax = max;
				break;

			default:
				getSub = false;
				break;
		}

		return getSub;
	}

	private boolean getQRcode(String str, BarcodeScannerSettings bp){

		boolean getRet = true;

		// Every QR-family flag is reset first, so a Q token describes the whole QR family, and a
		// rejected token leaves it disabled.
		bp.decode.symbologies.qrCode.enabled = false;
		bp.decode.symbologies.qrCode.model1.enabled = false;
		bp.decode.symbologies.qrCode.model2.enabled = false;
		bp.decode.symbologies.rmqrCode.enabled = false;
		bp.decode.symbologies.microQr.enabled = false;
		bp.decode.symbologies.sqrc.enabled = false;

		BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr splitMode = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.DISABLED;
		// Split mode is taken from the last E, B or C after the first character, checked in that
		// order. "Q:L1-40E;S1-4" therefore gives EDIT.
		if(str.lastIndexOf("E") > 0){
			splitMode = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.EDIT;
		}
		else if(str.lastIndexOf("B") > 0){
			splitMode = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.BATCH_EDIT;
		}
		else if(str.lastIndexOf("C") > 0){
			splitMode = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.NON_EDIT;
		}
		else{
			splitMode = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.DISABLED;
		}

		switch(str){

			// The bare forms, with or without a split letter, enable model 1, model 2, rMQR and
			// Micro QR, but not SQRC.
			case "Q":
			case "Q:":
			case "Q:B":
			case "Q:C":
			case "Q:E":
				bp.decode.symbologies.qrCode.model1.enabled = true;
				bp.decode.symbologies.qrCode.model2.enabled = true;
				bp.decode.symbologies.rmqrCode.enabled = true;
				bp.decode.symbologies.microQr.enabled = true;
				break;

			case "Q:L":
			case "Q:LB":
			case "Q:LC":
			case "Q:LE":
				bp.decode.symbologies.qrCode.model2.enabled = true;
				break;

			case "Q:M":
			case "Q:MB":
			case "Q:MC":
			case "Q:ME":
				bp.decode.symbologies.qrCode.model1.enabled = true;
				break;

			case "Q:R":
				bp.decode.symbologies.rmqrCode.enabled = true;
				break;

			case "Q:S":
			case "Q:SB":
			case "Q:SC":
			case "Q:SE":
				bp.decode.symbologies.microQr.enabled = true;
				break;

			case "Q:U":
				bp.decode.symbologies.sqrc.enabled = true;
				bp.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE;
				break;

			case "Q:UD":
				bp.decode.symbologies.sqrc.enabled = true;
				bp.editing.sqrc.incorrectKeyDecode =  BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.ONLY_PUBLIC_DATA;
				break;

			default:
				short getMin = 0;
				short getMax = 0;
				short getMinR = 0;
				short getMaxR = 0;
				// After "Q:", the parts are split on ";". Each part starts with L, S, U, M or R
				// and is checked against that type's highest version: 40, 4, 40, 22 or 6.
				String[] qrStr = str.substring(2).split(";");

				for(int qrxsi = 0; qrxsi < qrStr.length; qrxsi++){
					int maxLv = 0;
					switch (qrStr[qrxsi].charAt(0)){
						case 'L':
							getMin = bp.decode.symbologies.qrCode.model2.versionMin;
							getMax = bp.decode.symbologies.qrCode.model2.versionMax;
							maxLv = 40;
							break;
						case 'S':
							getMin = bp.decode.symbologies.microQr.versionMin;
							getMax = bp.decode.symbologies.microQr.versionMax;
							maxLv = 4;
							break;
						case 'U':
							getMin = bp.decode.symbologies.sqrc.versionMin;
							getMax = bp.decode.symbologies.sqrc.versionMax;
							maxLv = 40;
							break;
						case 'M':
							getMin = bp.decode.symbologies.qrCode.model1.versionMin;
							getMax = bp.decode.symbologies.qrCode.model1.versionMax;
							maxLv = 22;
							break;
						case 'R':
							getMin = bp.decode.symbologies.rmqrCode.verticalCell.versionMin;
							getMax = bp.decode.symbologies.rmqrCode.verticalCell.versionMax;
							maxLv = 6;
							break;
						default:
							// An unknown letter ends the loop and rejects the token; parts already
							// applied before it stay applied.
							qrxsi = qrStr.length;
							getRet = false;
							continue;
					}

					//数値が見つからない場合は現在の設定値のまま
					for (int qrsi = 1; qrsi < qrStr[qrxsi].length(); qrsi++) {
						if (true == Character.isDigit(qrStr[qrxsi].charAt(qrsi))) {

							// For example, "R12-65" reads vertical 1 and horizontal 2 as the
							// minimums, then from "-65" vertical 6 and horizontal 5 as the
							// maximums. "R12" sets both minimum and maximum to 1 vertical and 2
							// horizontal. Any other shape sets -1 and fails.
							if ('R' == qrStr[qrxsi].charAt(0)) {
								//R<縦最小><横最小>[-<縦最大><横最大>]の形式
								boolean check = false;
								short getMinV = getNumericVal(qrStr[qrxsi].charAt(qrsi));
								String strTmp = qrStr[qrxsi].substring(qrsi + 1);
								if (true == strTmp.isEmpty()) {
									check = true;
								}
								else {
									getMinR = getNumericVal(strTmp.charAt(0));
									strTmp = qrStr[qrxsi].substring(qrsi + 2);
									if (true == strTmp.isEmpty()) {
										getMin = getMinV;
										getMax = getMinV;
										getMaxR = getMinR;
									}
									else if ('-' == strTmp.charAt(0) && strTmp.length() >= 3) {
										getMin = getMinV;
										getMax = getNumericVal(strTmp.charAt(1));
										getMaxR = getNumericVal(strTmp.charAt(2));
									}
									else {
										check = true;
									}
								}

								if (true == check) {
									getMin = -1;
									getMax = -1;
									getMinR = -1;
									getMaxR = -1;
									getRet = false;
								}
							} else {
								// The scan starts at the first digit, so the "D" in "UD1-40" is
								// skipped before the range is read.
								getMin = getMinVal(qrStr[qrxsi].substring(qrsi), getMin);
								getMax = getMaxVal(qrStr[qrxsi].substring(qrsi), "-", getMax);
							}
							break;
						}
					}

					if (getMin < 1 || getMin > maxLv) {
						getRet = false;
					}

					if (getMax < 1 || getMax > maxLv) {
						getRet = false;
					}

					if (getMin > getMax) {
						getRet = false;
					}

					if (true != getRet) {
						qrxsi = qrStr.length;
						continue;
					}
					switch(qrStr[qrxsi].charAt(0)){
						case 'L':
							bp.decode.symbologies.qrCode.model2.enabled = true;
							bp.decode.symbologies.qrCode.model2.versionMin = getMin;
							bp.decode.symbologies.qrCode.model2.versionMax = getMax;
							break;
						case 'S':
							bp.decode.symbologies.microQr.enabled = true;
							bp.decode.symbologies.microQr.versionMin = getMin;
							bp.decode.symbologies.microQr.versionMax = getMax;
							break;
						case 'U':
							bp.decode.symbologies.sqrc.enabled = true;
							bp.decode.symbologies.sqrc.versionMin = getMin;
							bp.decode.symbologies.sqrc.versionMax = getMax;
							// For SQRC, a "D" right after the U selects ONLY_PUBLIC_DATA and any
							// other second character selects NONE.
							if(qrStr[qrxsi].length() > 1){
								if('D' == qrStr[qrxsi].charAt(1)){
									bp.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.ONLY_PUBLIC_DATA;
								}
								else{
									bp.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE;
								}
							}
							break;
						case 'M':
							bp.decode.symbologies.qrCode.model1.enabled = true;
							bp.decode.symbologies.qrCode.model1.versionMin = getMin;
							bp.decode.symbologies.qrCode.model1.versionMax = getMax;
							break;
						case 'R':
							bp.decode.symbologies.rmqrCode.enabled = true;
							bp.decode.symbologies.rmqrCode.verticalCell.versionMin = getMin;
							bp.decode.symbologies.rmqrCode.verticalCell.versionMax = getMax;
							bp.decode.symbologies.rmqrCode.horizontalCell.versionMin = getMinR;
							bp.decode.symbologies.rmqrCode.horizontalCell.versionMax = getMaxR;
							break;
						default:
							break;
					}
				}
		}

		// qrCode.enabled is derived: it is true only when model 1, model 2 or Micro QR is on. rMQR
		// or SQRC alone leave it false. The split mode is stored only when the whole token parsed.
		if(true == getRet){
			if(true == bp.decode.symbologies.qrCode.model1.enabled ||
			   true == bp.decode.symbologies.qrCode.model2.enabled ||
			   true == bp.decode.symbologies.microQr.enabled){
				bp.decode.symbologies.qrCode.enabled = true;
			}
			bp.decode.symbologies.qrCode.splitMode = splitMode;
		}
		return getRet;
	}

	/**
	 * iQR has the same structure as QR, with square versions 1 to 61 and rectangle versions 1 to
	 * 15. Split mode is E or C only. For example, "G:S1-61C;R1-15" sets NON_EDIT and both ranges.
	 */
	private boolean getIQRcode(String str, BarcodeScannerSettings bp){

		boolean getRet = true;

		bp.decode.symbologies.iqrCode.enabled = false;
		bp.decode.symbologies.iqrCode.square.enabled = false;
		bp.decode.symbologies.iqrCode.rectangle.enabled = false;

		//初期化
		BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr splitMode = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.DISABLED;
		if(str.lastIndexOf("E") > 0){
			splitMode = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.EDIT;
		}
		else if(str.lastIndexOf("C") > 0){
			splitMode = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.NON_EDIT;
		}
		else{
			splitMode = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.DISABLED;
		}

		switch(str){

			case "G":
			case "G:":
			case "G:C":
			case "G:E":
				bp.decode.symbologies.iqrCode.square.enabled = true;
				bp.decode.symbologies.iqrCode.rectangle.enabled = true;
				break;
			case "G:S":
			case "G:SC":
			case "G:SE":
				bp.decode.symbologies.iqrCode.square.enabled = true;
				break;
			case "G:R":
			case "G:RC":
			case "G:RE":
				bp.decode.symbologies.iqrCode.rectangle.enabled = true;
				break;

			default:
				short getMin = 0;
				short getMax = 0;
				int maxLv = 0;
				String[] iqrStr = str.substring(2).split(";");

				for(int iqxsi = 0; iqxsi < iqrStr.length; iqxsi++){
					switch (iqrStr[iqxsi].charAt(0)){
						case 'S':
							maxLv = 61;
							getMin = bp.decode.symbologies.iqrCode.square.versionMin;
							getMax = bp.decode.symbologies.iqrCode.square.versionMax;
							break;
						case 'R':
							maxLv = 15;
							getMin = bp.decode.symbologies.iqrCode.rectangle.versionMin;
							getMax = bp.decode.symbologies.iqrCode.rectangle.versionMax;
							break;
						default:
							iqxsi = iqrStr.length;
							getRet = false;
							continue;
					}

					//正規化
					getMin = getMinVal(iqrStr[iqxsi].substring(1),getMin);
					getMax = getMaxVal(iqrStr[iqxsi].substring(1),"-",getMax);

					if(getMin < 1 || getMin > maxLv){
						getRet = false;
					}

					if(getMax < 1 || getMax > maxLv){
						getRet = false;
					}

					if(getMin > getMax){
						getRet = false;
					}

					if(true != getRet){
						iqxsi = iqrStr.length;
						continue;
					}

					//セット
					switch (iqrStr[iqxsi].charAt(0)) {
						case 'S':
							bp.decode.symbologies.iqrCode.square.enabled = true;
							bp.decode.symbologies.iqrCode.square.versionMin = getMin;
							bp.decode.symbologies.iqrCode.square.versionMax = getMax;
							break;
						case 'R':
							bp.decode.symbologies.iqrCode.rectangle.enabled = true;
							bp.decode.symbologies.iqrCode.rectangle.versionMin = getMin;
							bp.decode.symbologies.iqrCode.rectangle.versionMax = getMax;
							break;
						default:
							break;
					}
				}
		}

		// Any successful parse sets iqrCode.enabled, even when no shape ended up enabled.
		if(true == getRet){
			bp.decode.symbologies.iqrCode.enabled = true;
			bp.decode.symbologies.iqrCode.splitMode = splitMode;
		}

		return getRet;
	}

	/**
	 * Data Matrix has no split mode. Square code numbers run 1 to 24 and rectangle code numbers 1
	 * to 6, so "Z:S1-24;R1-6" enables both.
	 */
	private boolean getDataMatrix(String str, BarcodeScannerSettings bp){

		boolean getRet = true;

		bp.decode.symbologies.dataMatrix.enabled = false;
		bp.decode.symbologies.dataMatrix.square.enabled = false;
		bp.decode.symbologies.dataMatrix.rectangle.enabled = false;

		switch(str){

			case "Z:":
			case "Z":
				bp.decode.symbologies.dataMatrix.square.enabled = true;
				bp.decode.symbologies.dataMatrix.rectangle.enabled = true;
				break;
			case "Z:S":
				bp.decode.symbologies.dataMatrix.square.enabled = true;
				break;
			case "Z:R":
				bp.decode.symbologies.dataMatrix.rectangle.enabled = true;
				break;

			default:
				short getMin = 0;
				short getMax = 0;
				int maxLv = 0;
				String[] dataMatrixStr = str.substring(2).split(";");

				for(int dxsi = 0; dxsi < dataMatrixStr.length; dxsi++){
					switch (dataMatrixStr[dxsi].charAt(0)){
						case 'S':
							getMin = bp.decode.symbologies.dataMatrix.square.codeNumberMin;
							getMax = bp.decode.symbologies.dataMatrix.square.codeNumberMax;
							maxLv = 24;
							break;
						case 'R':
							getMin = bp.decode.symbologies.dataMatrix.rectangle.codeNumberMin;
							getMax = bp.decode.symbologies.dataMatrix.rectangle.codeNumberMax;
							maxLv = 6;
							break;
						default:
							dxsi = dataMatrixStr.length;
							getRet = false;
							continue;
					}

					//正規化
					getMin = getMinVal(dataMatrixStr[dxsi].substring(1),getMin);
					getMax = getMaxVal(dataMatrixStr[dxsi].substring(1),"-",getMax);

					if(getMin < 1 || getMin > maxLv){
						getRet = false;
					}

					if(getMax < 1 || getMax > maxLv){
						getRet = false;
					}

					if(getMin > getMax){
						getRet = false;
					}

					if(true != getRet){
						dxsi = dataMatrixStr.length;
						continue;
					}

					//セット
					switch (dataMatrixStr[dxsi].charAt(0)) {
						case 'S':
							bp.decode.symbologies.dataMatrix.square.enabled = true;
							bp.decode.symbologies.dataMatrix.square.codeNumberMin = getMin;
							bp.decode.symbologies.dataMatrix.square.codeNumberMax = getMax;
							break;
						case 'R':
							bp.decode.symbologies.dataMatrix.rectangle.enabled = true;
							bp.decode.symbologies.dataMatrix.rectangle.codeNumberMin = getMin;
							bp.decode.symbologies.dataMatrix.rectangle.codeNumberMax = getMax;
							break;
						default:
							break;
					}
				}
		}

		if(true == getRet){
			bp.decode.symbologies.dataMatrix.enabled = true;
		}

		return getRet;
	}

	/**
	 * This reverses setPDF417code. Any other Y token returns false and leaves both flags as they
	 * were.
	 */
	private boolean getPDF417code(String str, BarcodeScannerSettings bp){
		boolean getRet = true;

		switch(str){
			case "Y":
			case "Y:":
				bp.decode.symbologies.pdf417.enabled = true;
				bp.decode.symbologies.microPdf417.enabled = true;
				break;
			case "Y:M":
				bp.decode.symbologies.pdf417.enabled = true;
				bp.decode.symbologies.microPdf417.enabled = false;
				break;
			case "Y:S":
				bp.decode.symbologies.pdf417.enabled = false;
				bp.decode.symbologies.microPdf417.enabled = true;
				break;
			default:
				getRet = false;
				break;
		}

		return getRet;
	}

	/**
	 * MaxiCode is enabled whenever an X token appears, whatever follows the letter.
	 */
	private boolean getMaxiCode(String str, BarcodeScannerSettings bp){
		boolean getRet = true;

		bp.decode.symbologies.maxiCode.enabled = true;

		return getRet;
	}

	/**
	 * GS1 Composite is likewise enabled whenever a V token appears.
	 */
	private boolean getGs1Composite(String str, BarcodeScannerSettings bp){
		boolean getRet = true;

		bp.decode.symbologies.gs1Composite.enabled = true;

		return getRet;
	}

	/**
	 * It reads at most two leading decimal digits. "12-40" gives 12, "6-20C" gives 6 because the
	 * second character fails to parse, and "123" gives 12. A non-digit first character gives -1,
	 * which the callers' range checks reject. An empty string returns val unchanged.
	 */
	private short getMinVal(String str, short val){
		short setNum = val;
		String tmpStr = "";
		if(true != str.equals("")){

			if(str.length() - 1 >= 1){
				tmpStr = str.substring(0,1);
			}
			else{
				tmpStr = str;
			}

			try{
				setNum = Short.parseShort(tmpStr);
			}
			catch(NumberFormatException nfe)
			{
				setNum = -1;
			}

			if(setNum >= 0){
				if(str.length() - 1 >= 1){

					if(str.length() - 1 > 1){
						tmpStr = str.substring(1,2);
					}
					else{
						tmpStr = str.substring(1);
					}

					try{
						setNum = (short)(setNum * 10 + Short.parseShort(tmpStr));
					}
					catch(NumberFormatException nfe){}
				}
			}
		}

		return setNum;
	}

	/**
	 * It reads up to two digits after separator b. "4-12CS" gives 12, and "1-9" gives 9. With no
	 * separator val comes back unchanged, so "I:6" keeps the current maximum. A separator at index
	 * 0, or as the last character, gives -1.
	 */
	private short getMaxVal(String str, String b, short val){
		short setNum = val;
		String tmpStr = "";
		if(true != str.equals("")){

			int bIndex = str.indexOf(b);
			if(bIndex > 0){
				if(str.length() - 1 > bIndex){
					if(str.length() - 1 >= bIndex + 2){
						tmpStr = str.substring(bIndex + 1,bIndex + 2);
					}
					else{
						tmpStr = str.substring(bIndex + 1);
					}
					try{
						setNum = Short.parseShort(tmpStr);
					}
					catch(NumberFormatException nfe)
					{
						setNum = -1;
					}
					if(setNum >= 0){
						if(str.length() - 1 >= bIndex + 2){

							if(str.length() - 1 > bIndex + 2){
								tmpStr = str.substring(bIndex + 2,bIndex + 3);
							}
							else{
								tmpStr = str.substring(bIndex + 2);
							}

							try{
								setNum = (short)(setNum * 10 + Short.parseShort(tmpStr));
							}
							catch(NumberFormatException nfe){}
						}
					}
				}
				else{
					//区切り文字の後に値が無い
					setNum = -1;
				}
			}
			else if(bIndex == 0){
				setNum = -1;
			}
		}

		return setNum;
	}

	/**
	 * Only slots 1, 2 and 3 exist. Any other number writes nothing and returns false, and each
	 * valid slot has all seven fields overwritten.
	 */
	private boolean getMultiSettings(short No, BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType, String firstCharacter, String secondCharacter, String startStopCharacter, short lengthMin, short lengthMax, boolean verifyCheckDigit, BarcodeScannerSettings bp){
		boolean ret = true;
		switch(No){
			case 1:
				bp.decode.multiLineMode.symbology1st.symbologyType     = symbologyType;
				bp.decode.multiLineMode.symbology1st.firstCharacter    = firstCharacter;
				bp.decode.multiLineMode.symbology1st.secondCharacter   = secondCharacter;
				bp.decode.multiLineMode.symbology1st.startStopCharacter= startStopCharacter;
				bp.decode.multiLineMode.symbology1st.lengthMin            = lengthMin;
				bp.decode.multiLineMode.symbology1st.lengthMax            = lengthMax;
				bp.decode.multiLineMode.symbology1st.verifyCheckDigit     = verifyCheckDigit;
				break;
			case 2:
				bp.decode.multiLineMode.symbology2nd.symbologyType     = symbologyType;
				bp.decode.multiLineMode.symbology2nd.firstCharacter    = firstCharacter;
				bp.decode.multiLineMode.symbology2nd.secondCharacter   = secondCharacter;
				bp.decode.multiLineMode.symbology2nd.startStopCharacter= startStopCharacter;
				bp.decode.multiLineMode.symbology2nd.lengthMin            = lengthMin;
				bp.decode.multiLineMode.symbology2nd.lengthMax            = lengthMax;
				bp.decode.multiLineMode.symbology2nd.verifyCheckDigit     = verifyCheckDigit;
				break;
			case 3:
				bp.decode.multiLineMode.symbology3rd.symbologyType     = symbologyType;
				bp.decode.multiLineMode.symbology3rd.firstCharacter    = firstCharacter;
				bp.decode.multiLineMode.symbology3rd.secondCharacter   = secondCharacter;
				bp.decode.multiLineMode.symbology3rd.startStopCharacter= startStopCharacter;
				bp.decode.multiLineMode.symbology3rd.lengthMin            = lengthMin;
				bp.decode.multiLineMode.symbology3rd.lengthMax            = lengthMax;
				bp.decode.multiLineMode.symbology3rd.verifyCheckDigit     = verifyCheckDigit;
				break;
			default:
				ret = false;
		}

		return ret;
	}

	/**
	 * It converts a single decimal digit. Any other character gives -1, which the rMQR range
	 * checks then reject.
	 */
	private short getNumericVal(char val){
		short retVal = 0;

		if(val >= '0' && val <= '9'){
			retVal = (short)(val - '0');
		}
		else{
			retVal = -1;
		}

		return retVal;
	}

	private void getSettingsOption(BarcodeScannerSettings bp) throws BarcodeException {
		if(true != sdkCommon.sendCommand("BAR_OPTION_GET")){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("BAR_OPTION_GET");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();

		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}

		// Like the other readers, the option text is parsed only after the reply's error code is
		// NONE.
		splitResponseBarcodeOption(responceDto.responce, bp);
	}

	private void splitResponseBarcodeOption(String responceStr, BarcodeScannerSettings bp) {
		String buf[] = responceStr.split(",");
		byte option = 0x00;

		for(int i = 0; i < buf.length; i++) {
			if(i > 1){
				// Every token from index 2 onward is parsed as a hex byte, including tokens after
				// index 10. Byte.parseByte only accepts values up to 7F, so a larger field throws
				// NumberFormatException.
				option = Byte.parseByte(buf[i], 16);
			}
			switch (i) {
				//EAN13のチェックディジット
				case 2:
					if((option & 0x01) > 0){
						bp.editing.ean13.reportCheckDigit = true;
					}
					else{
						bp.editing.ean13.reportCheckDigit = false;
					}
					break;

				//UPC-Aのチェックディジット,  Add leading zero to UPC-A
				case 3:
					if((option & 0x01) > 0){
						bp.editing.upcA.reportCheckDigit = true;
					}
					else{
						bp.editing.upcA.reportCheckDigit = false;
					}
					if((option & 0x02) > 0){
						bp.editing.upcA.addLeadingZero = true;
					}
					else{
						bp.editing.upcA.addLeadingZero = false;
					}
					break;

				//EAN8のチェックディジット、 EAN8 Convert to EAN13
				case 4:
					if((option & 0x01) > 0){
						bp.editing.ean8.reportCheckDigit = true;
					}
					else{
						bp.editing.ean8.reportCheckDigit = false;
					}
					if((option & 0x02) > 0){
						bp.editing.ean8.convertToEan13 = true;
					}
					else{
						bp.editing.ean8.convertToEan13 = false;
					}
					break;

				//UPC-Eのチェックディジット、 Add leading zero to UPC-E, UPC-E Convert to UPC-A, Report number system character of converted UPC-A
				case 5:
					// This reverses the UPC-E mask from setSettingsOption. For example, "05" sets
					// reportCheckDigit and convertToUpcA, and clears addLeadingZero and
					// reportNumberSystemCharacterOfConvertedUpcA.
					if((option & 0x01) > 0){
						bp.editing.upcE.reportCheckDigit = true;
					}
					else{
						bp.editing.upcE.reportCheckDigit = false;
					}
					if((option & 0x02) > 0){
						bp.editing.upcE.addLeadingZero = true;
					}
					else{
						bp.editing.upcE.addLeadingZero = false;
					}
					if((option & 0x04) > 0){
						bp.editing.upcE.convertToUpcA = true;
					}
					else{
						bp.editing.upcE.convertToUpcA = false;
					}
					if((option & 0x08) > 0){
						bp.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA = true;
					}
					else{
						bp.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA = false;
					}
					break;

				//Code39のチェックディジット、 Code39 Output start / stop character
				case 6:
					if((option & 0x01) > 0){
						bp.editing.code39.reportCheckDigit = true;
					}
					else{
						bp.editing.code39.reportCheckDigit = false;
					}
					if((option & 0x02) > 0){
						bp.editing.code39.reportStartStopCharacter = true;
					}
					else{
						bp.editing.code39.reportStartStopCharacter = false;
					}
					break;

				//Codabar のチェックディジット、 Code Bar start / stop character Output  CODABAR Convert to upper case
				case 7:
					if((option & 0x01) > 0){
						bp.editing.codabar.reportCheckDigit = true;
					}
					else{
						bp.editing.codabar.reportCheckDigit = false;
					}
					if((option & 0x02) > 0){
						bp.editing.codabar.reportStartStopCharacter = true;
					}
					else{
						bp.editing.codabar.reportStartStopCharacter = false;
					}

					if((option & 0x04) > 0){
						bp.editing.codabar.convertToUpperCase = true;
					}
					else{
						bp.editing.codabar.convertToUpperCase = false;
					}
					break;

				//ITFのチェックディジット
				case 8:
					if((option & 0x01) > 0){
						bp.editing.itf.reportCheckDigit = true;
					}
					else{
						bp.editing.itf.reportCheckDigit = false;
					}
					break;

				//STFのチェックディジット
				case 9:
					if((option & 0x01) > 0){
						bp.editing.stf.reportCheckDigit = true;
					}
					else{
						bp.editing.stf.reportCheckDigit = false;
					}
					break;

				//SQRC 正しい鍵での読取データ
				case 10:
					// A clear bit maps to PUBLIC_AND_PRIVATE_DATA, so this reverses the single bit
					// sent by setSettingsOption.
					if((option & 0x01) > 0){
						bp.editing.sqrc.correctKeyDecode = BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.ONLY_PRIVATE_DATA;
					}
					else{
						bp.editing.sqrc.correctKeyDecode = BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.PUBLIC_AND_PRIVATE_DATA;
					}
					break;

				default:
					break;
			}
		}

	}

	/*******************************************************
	 *				 プロファイルの取得 End
	 ********************************************************/

	/*******************************************************
	 *				 バーコード制御 Start
	 ********************************************************/
	private void setBarCodeScanMode() throws BarcodeException {
		// Only openReader and closeReader call this. It sends "CMB" and requires NONE in the reply
		// before the caller continues to BAR_OPEN or BAR_CLOSE.
		if(true != sdkCommon.sendCommand("CMB")){
			throw new BarcodeException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responceDto = sdkCommon.getResponse("CMB");
		ErrorCode errorCode = (new ResponseDtoErrorInfo(responceDto)).getErrorCode();
		if ( errorCode != ErrorCode.NONE ) {
			throw new BarcodeException(errorCode);
		}
	}
}
