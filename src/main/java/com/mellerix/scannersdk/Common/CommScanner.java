/*
 * Front end for one scanner device. Every operation sends a text command through the SDKCommon
 * created in the constructor and waits for the reply with getResponse, keyed by the command name.
 * ResponseDtoErrorInfo turns each reply into an ErrorCode, which is rethrown as a CommException or
 * logged with a null result. claim() must run first: it opens the session, builds the RFIDScanner
 * and BarcodeScanner on the same SDKCommon, and reads GET_INFO to fill the model, type, region and
 * commandVer fields. commandVer then picks which id list from CmdList_CP or CmdList_BP is used to
 * build and parse the "id#value" parameter strings of CPS/CPG and BPS/BPG. close() undoes claim.
 */
package com.mellerix.scannersdk.Common;

import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.CommScannerBtSettings;
import com.mellerix.scannersdk.Dto.CommScannerParams;
import com.mellerix.scannersdk.Dto.CommUtils;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDException;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>QRコードリーダー用Scannerクラスです。</p>
 *
 */
public class CommScanner {
    /**
     * <p>コマンドバージョン毎のQRコードリーダー設定コマンドのIDリスト (内部コマンドリスト)</p>
     */
    private static final Map<Integer, String[]> CmdList_CP = new HashMap<>();
    static {
        // The order of ids in this array is the order of the ",id#value" pairs written by
        // makeParams and requested by getParams. Every id listed here must have a case in
        // makeParams, or the whole CPS parameter string collapses to empty.
        String[] list_0_x = {"01", "02", "03", "10", "11", "12", "13", "14", "15", "21", "22", "23"};
        // Keys are internal command versions in the form made by convertCmdVer (0 or 200). Lookups
        // go through CommUtils.getClosestList, so a version with no exact key, such as 150, gets
        // whichever list that helper chooses.
        CmdList_CP.put(0, list_0_x);
        // The version-200 list adds ids "16", "27" and "30": the touch-switch buzzer, the
        // master-to-slave switch and the touch sensitivity. Their values are only sent and parsed
        // when commandVer resolves to this list.
        String[] list_2_x = {"01", "02", "03", "10", "11", "12", "13", "14", "15", "16", "21", "22", "23", "27", "30"};
        CmdList_CP.put(200, list_2_x);
    }

    /**
     * <p>コマンドバージョン毎のQRコードリーダーBluetooth設定コマンドのIDリスト (内部コマンドリスト)</p>
     */
    private static final Map<Integer, String[]> CmdList_BP = new HashMap<>();
    static {
        // コマンドバージョン 0 (Ver1.xx相当) 用リスト
        String[] list_0_x = {"01", "11", "12", "13", "21", "22", "23", "24", "25", "91"};
        // Each id here needs a matching case in makeBtSettings. The pin-code, local-name and
        // address checks there only run for ids that appear in the selected list.
        CmdList_BP.put(0, list_0_x);
        // コマンドバージョン 200 (Ver2.xx相当) 用リスト
        String[] list_2_x = {"01", "11", "22", "25", "91"};
        // The version-200 list keeps only mode, slave waiting time, master address, trying time
        // and sniff. Stealth, the slave and master pin codes, the connect-to method and the local
        // name in CommScannerBtSettings are neither sent nor read back on such devices.
        CmdList_BP.put(200, list_2_x);
    }

    /**
     * SDKCommonクラスのインスタンス
     */
    public SDKCommon sdkCommon = null;

    /**
     * RFIDScanner クラスのインスタンス
     */
    private RFIDScanner rfidScanner = null;
    /**
     * バーコードスキャナクラス
     */
    private BarcodeScanner barcodeScanner = null;
    /**
     * スキャナーの型番
     */
    private String scannerModel = null;
    /**
     * スキャナの種類
     */
    private CommConst.CommScannerType scannerType = null;
    /**
     * スキャナの国（地域）
     */
    private String scannerRegion = null;

    /**
     * コマンドバージョン
     * 0   プロトコルコマンド Ver1.xx相当
     * 200 プロトコルコマンド Ver2.xx相当
     */
    private int commandVer = 0;


    /**
     * CommScanner の 新しいインスタンスを初期化します。
     */
    public CommScanner() {
        // SDKCommon is created once per CommScanner and is never replaced. The RFID and barcode
        // scanners built in claim() share this same instance. The back-reference set on the next
        // line lets it reach this object.
        sdkCommon = new SDKCommon();
        sdkCommon.setCommScanner(this);
    }

    /**
     * <p>コマンドを送信する。</p>
     * @param command 送信するコマンド。
     */
    public void write(String command) {
        // Sends the raw text and returns at once. It ignores the boolean from sendCommand and
        // reads no response, so any reply stays for whatever getResponse call comes next.
        sdkCommon.sendCommand(command);
    }

    /**
     * <p>シリアルナンバーを取得します。</p>
     * @return シリアルナンバー。nullを返すときは状態不明。
     */
    public String getSerialNum() {
//		ＩＤコマンドを送信してID取得
        sdkCommon.sendCommand("ID");
        // The return value of sendCommand is not checked here. A failed send shows up only through
        // the error code of the awaited "ID" response.
        ResponceDto responseDto;
//		レスポンスを待つ
        responseDto = sdkCommon.getResponse("ID");
        // ResponseDtoErrorInfo maps the reply to an ErrorCode. Any code other than NONE makes this
        // getter log and return null rather than throw.
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
//		エラー判定
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getSerialNum: Failed to get serial number. Error message: " + errCode.getErrorMessage());
            return null;
        }
        // Keeps the reply from the first "ID." onward, so any text before that prefix is dropped.
        String retStr = responseDto.responce.substring(responseDto.responce.indexOf("ID."));
        //空の場合はそのまま返す
        if(retStr.equals("")){
            return retStr;
        }
        //IDコマンドを取り外す（長さが合わなければそのまま）
        if(10 == retStr.length()) retStr = retStr.substring(4);
        return retStr;
    }


    /**
     * <p>本体のバッテリ残量を取得します。</p>
     * @return バッテリ残量
     * @exception CommException コマンドの実行に失敗した場合に通知されます。
     */
    public CommConst.CommBattery getRemainingBattery() throws CommException {
//		VBATを送信してバッテリ残量を取得
        if(!sdkCommon.sendCommand("VBAT"))		throw new CommException(ErrorCode.INVALID_STATUS);
        // The reply is awaited under "VBAT" only after the send succeeded. A failed send has
        // already thrown INVALID_STATUS on the previous line.
        ResponceDto responseDto = sdkCommon.getResponse("VBAT");
        // This UNDER10 default is always overwritten by a match below or left behind by a throw,
        // so it never reaches the caller on its own.
        CommConst.CommBattery battery = CommConst.CommBattery.UNDER10;
//		レスポンスからバッテリの状態を取得
        if(responseDto.responce.indexOf("00000000,1") > -1){			//応答からバッテリの値を取り出す
            battery = CommConst.CommBattery.UNDER10;		//残量10%まで
        }else if(responseDto.responce.indexOf("00000000,2") > -1){
            battery = CommConst.CommBattery.UNDER40;		//残量40%まで
        }else if(responseDto.responce.indexOf("00000000,3") > -1){
            battery = CommConst.CommBattery.OVER40;		//残量41%以上
        }else{
//			応答が1,2,3ではない場合は取得失敗
            ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
            ErrorCode errCode = eInfo.getErrorCode();
            // Only these three codes reach the caller as they are; every other code becomes
            // UNKNOWN. That includes NONE, so a reply without an error but also without any of the
            // three patterns still fails as UNKNOWN.
            if(errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
        return battery;
    }

    /**
     * <p>QRコードリーダー本体のパラメータを設定します。 設定後パラメータを保存しない限りパラメータは書き替わりません。</p>
     * @param params パラメータのパッケージ(デフォルト値が入ります)
     * @exception CommException コマンドの実行に失敗した場合に通知されます。
     */
    public void setParams(CommScannerParams params) throws CommException {
//		CPSコマンドを作成
        String makeCommand = "CPS";//コマンドの種類
        // makeParams returns an empty string when it cannot encode a value. In that case the bare
        // "CPS" is sent with no pairs, whereas setBtSettings refuses to send its empty equivalent.
        makeCommand += makeParams(params);	//params集合体からidとparamだけを取り出し
        if(!sdkCommon.sendCommand(makeCommand))		throw new CommException(ErrorCode.INVALID_STATUS);
        // The reply is matched on the command name "CPS", not on the full string sent with its
        // parameters.
        ResponceDto responseDto = sdkCommon.getResponse("CPS");//レスポンスをCPSで待つ
//		レスポンスからエラー判定
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            // Same mapping as the other setters: INVALID_COMMAND, INVALID_STATUS and
            // NOT_SUPPORT_COMMAND pass through, and any other non-NONE code becomes UNKNOWN.
            if(errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * <p>QRコードリーダーのパラメータをセットするコマンドを作成します。</p>
     * <p>",ID#値" の形式でパラメータを連結します。作成に失敗した場合は空文字を返します。</p>
     * @param params 本体のConfパラメータを持つクラス
     * @return setパラメータコマンド
     */
    private String makeParams(CommScannerParams params) {
//		パラメータの抜き出しループ
        StringBuilder retParam = new StringBuilder();
        // Cleared by the first id whose value cannot be encoded. It both ends the loop and makes
        // the method wipe the partial output.
        boolean make_ok = true;
        // Picks the id list for the current commandVer. Before claim() commandVer is 0, so the
        // version-0 list is used. A null list yields an empty string, which setParams still sends
        // as a bare "CPS".
        String[] CmdList = CommUtils.getClosestList(CmdList_CP, commandVer);
        if (CmdList == null)
            return "";
        for(String idName : CmdList) {
            // Each id writes ",id#" and then its two-digit code. For example, automatic power-off
            // enabled with a duration of 600 produces ",01#01,02#0258".
            retParam.append(",").append(idName).append("#");	//"01"など、プロトコルの続き
            switch(idName){
                case "01":					//自動電源Off設定
                    if(!params.autopoweroff.settings){
                        retParam.append("00");		//使用しない
                    }else{
                        retParam.append("01");		//使用する
                    }
                    break;
                case "02":					//自動電源Off時間設定
                    // The duration is written as uppercase hex padded to at least four digits: 600
                    // becomes "0258". Values above 0xFFFF give more digits, and a negative int
                    // gives the eight-digit two's-complement form.
                    retParam.append(String.format("%04X", params.autopoweroff.duration));
                    break;
                case "03":					//省電力設定
                    if(!params.powerSave){
                        retParam.append("00");		//使用しない
                    }else{
                        retParam.append("01");		//使用する
                    }
                    break;
                case "10":					//LED点灯設定
                    if(!params.notification.led){
                        retParam.append("00");		//使用しない
                    }else{
                        retParam.append("01");		//使用する
                    }
                    break;
                case "11":					//ブザー音設定
                    CommScannerParams.Notification.Sound.Buzzer bst = params.notification.sound.buzzer;
                    // Switching on a null enum throws NullPointerException, so every enum field
                    // read in this method must be set. A constant without a case here clears
                    // make_ok.
                    switch(bst){
                        case ENABLE:			//使用する
                            retParam.append("01");
                            break;
                        case DISABLE:			//使用しない
                            retParam.append("00");
                            break;
                        default :
                            make_ok = false;
                            break;
                    }
                    break;
                case "12":					//発呼ブザー音量設定
                    CommScannerParams.BuzzerVolume bz_st = params.buzzerVolume;
                    switch(bz_st){
                        case LOW:			//小
                            retParam.append("01");
                            break;
                        case MIDDLE:		//中
                            retParam.append("02");
                            break;
                        case LOUD:			//大
                            retParam.append("03");
                            break;
                        default :
                            make_ok = false;
                            break;
                    }
                    break;
                case "13":					//発呼ブザー音色設定
                    CommScannerParams.BuzzerTone bt_st = params.buzzerTone;
                    switch(bt_st){
                        case LOW:			//低
                            retParam.append("01");
                            break;
                        case MEDIUM:		//中
                            retParam.append("02");
                            break;
                        case HIGH:			//高
                            retParam.append("03");
                            break;
                        default :
                            make_ok = false;
                            break;
                    }
                    break;
                case "14":					//発呼ブザー音長さ設定
                    CommScannerParams.BuzzerDuration bd_st = params.buzzerDuration;
                    switch(bd_st){
                        case SHORT:			//短い
                            retParam.append("01");
                            break;
                        case MIDDLE:		//中間
                            retParam.append("02");
                            break;
                        case LONG:			//長い
                            retParam.append("03");
                            break;
                        default :
                            make_ok = false;
                            break;
                    }
                    break;
                case "15":					//PONブザー設定
                    if(!params.ponBuzzer){
                        retParam.append("00");		//使用しない
                    }else{
                        retParam.append("01");		//使用する
                    }
                    break;
                case "16":                   //タッチセンサー時ブザー音設定
                    // Only DISABLE encodes "00". Any other value, including null, encodes "01",
                    // because this case compares values instead of switching on them.
                    if(params.touchSwitch.buzzer == CommScannerParams.TouchSwitch.Buzzer.DISABLE){
                        retParam.append("00");		//使用しない
                    }else{
                        retParam.append("01");		//使用する
                    }
                    break;
                case "21":					//電池状態送信設定
                    if(!params.batteryConf){
                        retParam.append("00");		//使用しない
                    }else{
                        retParam.append("01");		//使用する
                    }
                    break;
                case "22":					//Btボタン動作設定
                    if(!params.btbutton.disconnectPermit){
                        retParam.append("00");		// 設定しない
                    }else{
                        retParam.append("01");		// 設定する
                    }
                    break;
                case "23":					//Bt再接続設定
                    CommScannerParams.Btbutton.ReConnect rec_st = params.btbutton.reConnect;
                    switch(rec_st){
                        // The inline notes map REPAIRING to "no reconnect" as code "00".
                        // splitResponse applies the reverse mapping, so a value read from the
                        // device can be written back unchanged.
                        case REPAIRING:		//再接続をしない
                            retParam.append("00");
                            break;
                        case WAITHOST:		//設定されているホストへの再接続のみ行う
                            retParam.append("01");
                            break;
                        case ANY:			//いずれかのホストへ再接続する
                            retParam.append("02");
                            break;
                        default :
                            make_ok = false;
                            break;
                    }
                    break;
                case "27":          //Master to Slave切替機能設定
                    CommScannerParams.Btbutton.MasterToSlaveSwitch sw_st = params.btbutton.masterToSlaveSwitch;
                    switch (sw_st){
                        case DISABLE:     //使用しない
                            retParam.append("00");
                            break;
                        case ENABLE:      //使用する
                            retParam.append("01");
                            break;
                        default:
                            make_ok = false;
                            break;
                    }
                    break;
                case "30":                   //タッチセンサー時感度設定
                    CommScannerParams.TouchSwitch.Sensitivity se_st = params.touchSwitch.sensitivity;
                    switch (se_st){
                        case NORMAL:      //普通
                            retParam.append("00");
                            break;
                        case INSENSITIVE: //鈍い
                            retParam.append("01");
                            break;
                        case SENSITIVE:   //敏感
                            retParam.append("02");
                            break;
                        default:
                            make_ok = false;
                            break;
                    }
                    break;
                // Reached only when the id list holds an id with no case above. The whole
                // parameter string then becomes empty.
                default:
                    make_ok = false;
                    break;
            }
            // Stops at the first failing id, leaving later ids unprocessed.
            if(!make_ok) {
                break;
            }
        }
        // Drops what was built before the failure, so callers never get a partial list of pairs.
        if(!make_ok) retParam.setLength(0);
        return retParam.toString();
    }

    /**
     * <p>本体のフラッシュROMに現在のパラメータを保存します。</p>
     * @exception CommException コマンドの実行に失敗した場合に通知されます。
     */
    public void saveParams() throws CommException {
//		CPWコマンドを送信
        if(!sdkCommon.sendCommand("CPW"))		throw new CommException(ErrorCode.INVALID_STATUS);
//		レスポンスチェック
        ResponceDto responseDto = sdkCommon.getResponse("CPW");
//		レスポンスからエラー判定
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        // Unlike setParams, INVALID_COMMAND is not passed through here; it is reported as UNKNOWN
        // along with every code other than INVALID_STATUS and NOT_SUPPORT_COMMAND.
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }


    /**
     * <p>本体のパラメータを取得します。</p>
     * @return パラメータのパッケージ
     * @exception CommException コマンドの実行に失敗した場合に通知されます。
     */
    public CommScannerParams getParams() throws CommException {
        // The result starts from the defaults of CommScannerParams. Any field the reply does not
        // mention, or holds a value splitResponse does not recognise, keeps its default.
        CommScannerParams retPrms = new CommScannerParams();
//		CPGコマンドを作成
        String makeCommand = CommUtils.createCommand_getParams(CmdList_CP, "CPG", commandVer);
        if (makeCommand == null)
            throw new CommException(ErrorCode.UNKNOWN);

        if(!sdkCommon.sendCommand(makeCommand))		throw new CommException(ErrorCode.INVALID_STATUS);
//		レスポンスを待つ
        ResponceDto responseDto = sdkCommon.getResponse("CPG");
//		レスポンスからエラー判定
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
        // Runs only after the error check, so a reply carrying an error never reaches the parser.
        splitResponse(responseDto.responce,retPrms);
        return retPrms;
    }

    /**
     * <p>CPGのレスポンスパラメータを分解し各パラメータにセットします。</p>
     * @param responce レスポンスパラメータ
     * @param params パラメータパック
     */
    private void splitResponse(String responce , CommScannerParams params){
        // The reply is cut at commas, and each token holding a '#' is read as "id#value". For
        // example ",01#01,02#0258" sets the power-off flag to true and the duration to 600. Tokens
        // without '#', such as a leading command name, are logged and skipped.
        String[] splitParam = responce.split(",");	//","で分割
        for(int i = 0 ; i < splitParam.length ; i++){
            if(splitParam[i].indexOf("#") != -1){
                String[] str2 = splitParam[i].split("#");	// "#"で分割
                String id = str2[0];			//idを切り出し

                // Ids are matched as exact strings. An id the switch does not list is logged and
                // ignored, so ids added in later versions do not break parsing.
                switch(id){

                    case "01" :					//自動電源Off設定
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.autopoweroff.settings= false;
                                break;
                            case "01" :			//使用する
                                params.autopoweroff.settings = true;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "02" :					//自動電源Off時間設定
                        // The value is parsed as hex, so "0258" gives 600, the inverse of the
                        // "%04X" format in makeParams. Non-hex text throws NumberFormatException,
                        // which is not caught here and so leaves getParams.
                        params.autopoweroff.duration = Integer.parseInt(str2[1], 16);
                        break;
                    case "03" :					//省電力の使用
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.powerSave = false;
                                break;
                            case "01" :			//使用する
                                params.powerSave = true;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;

                    case "10" :					//LED点灯設定
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.notification.led = false;
                                break;
                            case "01" :			//使用する
                                params.notification.led = true;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "11" :					//ブザー音設定
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.DISABLE;
                                break;
                            case "01" :			//使用する
                                params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "12" :					//発呼ブザー音量設定
                        switch(str2[1]){
                            case "01" :			//小
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.LOW;
                                break;
                            case "02" :			//中
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.MIDDLE;
                                break;
                            case "03" :			//大
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.LOUD;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "13" :					//発呼ブザー音色設定
                        switch(str2[1]){
                            case "01" :			//低
                                params.buzzerTone = CommScannerParams.BuzzerTone.LOW;
                                break;
                            case "02" :			//中
                                params.buzzerTone = CommScannerParams.BuzzerTone.MEDIUM;
                                break;
                            case "03" :			//高
                                params.buzzerTone = CommScannerParams.BuzzerTone.HIGH;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "14" :					//発呼ブザー音長さ設定
                        switch(str2[1]){
                            case "01" :			//短い
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.SHORT;
                                break;
                            case "02" :			//中間
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.MIDDLE;
                                break;
                            case "03" :			//長い
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.LONG;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "15" :					//PONブザー設定
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.ponBuzzer = false;
                                break;
                            case "01" :			//使用する
                                params.ponBuzzer = true;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "16" :					//タッチスイッチブザー設定
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.touchSwitch.buzzer = CommScannerParams.TouchSwitch.Buzzer.DISABLE;
                                break;
                            case "01" :			//使用する
                                params.touchSwitch.buzzer = CommScannerParams.TouchSwitch.Buzzer.ENABLE;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "21" :					//電池状態送信設定
                        switch(str2[1]){
                            case "00" :			//使用しない
                                params.batteryConf = false;
                                break;
                            case "01" :			//使用する
                                params.batteryConf = true;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "22" :					//Btボタン動作設定
                        switch(str2[1]){
                            case "00" :			//設定しない
                                params.btbutton.disconnectPermit = false;
                                break;
                            case "01" :			//設定する
                                params.btbutton.disconnectPermit = true;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "23" :					//Bt再接続設定
                        switch(str2[1]){
                            case "00" :			//再接続をしない
                                // Reverse of the encoding in makeParams: "00" maps to REPAIRING,
                                // "01" to WAITHOST and "02" to ANY.
                                params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.REPAIRING;
                                break;
                            case "01" :			//設定されているホストへの再接続のみ行う
                                params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.WAITHOST;
                                break;
                            case "02" :			//いずれかのホストへ再接続する
                                params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.ANY;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "27" :                 //Master to Slave切替機能設定
                        switch (str2[1]){
                            case "00" :         //使用しない
                                params.btbutton.masterToSlaveSwitch = CommScannerParams.Btbutton.MasterToSlaveSwitch.DISABLE;
                                break;
                            case "01" :         //使用する
                                params.btbutton.masterToSlaveSwitch = CommScannerParams.Btbutton.MasterToSlaveSwitch.ENABLE;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    case "30":                   //タッチセンサー時感度設定
                        switch (str2[1]){
                            case "00":      //普通
                                params.touchSwitch.sensitivity = CommScannerParams.TouchSwitch.Sensitivity.NORMAL;
                                break;
                            case "01": //鈍い
                                params.touchSwitch.sensitivity = CommScannerParams.TouchSwitch.Sensitivity.INSENSITIVE;
                                break;
                            case "02": //敏感
                                params.touchSwitch.sensitivity = CommScannerParams.TouchSwitch.Sensitivity.SENSITIVE;
                                break;
                            default :
                                LogUtil.i("splitResponse","not support params");
                                break;
                        }
                        break;
                    default:
                        LogUtil.i("splitResponse","not support params");
                        break;
                }
            }else{
                // Tokens without a '#' separator are only logged. Any text before the first comma
                // lands here.
                LogUtil.i("splitResponse","not support params");
            }
        }
    }

    /**
     * <p>本体のファームウェアのバージョンを取得します。</p>
     * @return String "Ver" から始まるファームウェアバージョンの文字列
     */
    public String getVersion() {
//		ＶＥＲを送信
        sdkCommon.sendCommand("VER");
        //レスポンスを待つ
        ResponceDto responseDto = sdkCommon.getResponse("VER");
        // As with getSerialNum, the send result is not checked, and any error code ends in a log
        // line and a null return.
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
//		エラー判定
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getVersion: Failed to get scanner firmware version. Error message: " + errCode.getErrorMessage());
            return null;
        }
        // Returns the reply from the first "Ver" onward, so the string always starts with "Ver"
        // when the text is present.
        return responseDto.responce.substring(responseDto.responce.indexOf("Ver"));
    }

    /**
     * <p>String形式のコマンドバージョンを　int型に変換します（例　2.00 → 200）。</p>
     * @param strCmdVer コマンドバージョン文字列
     * @return 内部形式のコマンドバージョン
     */
    private static int convertCmdVer(String strCmdVer){
        // A null or too-short string maps to 0, the oldest command version. The version-0 id lists
        // are then used, and powerOff rejects the call.
        if(null == strCmdVer){
            return 0;
        }else if(strCmdVer.length() < 4){
            return 0;
        }

        // Reads characters 0, 2 and 3 and skips character 1, the separator. "2.00" gives
        // '2','0','0' and "1.05" gives '1','0','5'. Anything past index 3 is ignored, so "2.015"
        // gives 201.
        char chMajorVer = strCmdVer.charAt(0);
        char chMinorVer0 = strCmdVer.charAt(2);
        char chMinorVer1 = strCmdVer.charAt(3);

        if( (!Character.isDigit(chMajorVer)) || (!Character.isDigit(chMinorVer0))
                || (!Character.isDigit(chMinorVer1)) ){
            return 0;
        }

        // The empty string in the middle forces string concatenation instead of adding char codes.
        // "2","0","0" becomes "200" and then the int 200.
        return Integer.parseInt(chMajorVer + "" + chMinorVer0 + chMinorVer1);
    }

    /**
     * <p>スキャナとの通信セッションを確立し、スキャナの情報を取得します。</p>
     * @exception CommException 状態がクローズではない場合、セッションを確立できない場合、あるいはスキャナ情報の取得に失敗した場合
     */
    public void claim() throws CommException {
        // A session may only be claimed from the CLOSE state. Calling claim twice without close
        // throws INVALID_STATUS.
        if(SDKCommon.ScannerState.CLOSE != sdkCommon.getScannerState()) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        // The helper objects are built only after scannerOpen succeeds, so a failed open leaves
        // this object as it was.
        if(!sdkCommon.scannerOpen()){
            throw new CommException(ErrorCode.SESSION_NOT_ESTABLISHED);
        }
        // The RFID scanner and its inner EPD and NavigationTag objects get explicit references to
        // this scanner and to the shared SDKCommon. They are created with rfidScanner.new because
        // they are inner classes of RFIDScanner.
        rfidScanner = new RFIDScanner(this);
        rfidScanner.setSdkCommon(sdkCommon);
        sdkCommon.setRFIDScanner(rfidScanner);
        rfidScanner.epd = rfidScanner.new EPD();
        rfidScanner.epd.rfidScanner = rfidScanner;
        rfidScanner.epd.sdkCommon = sdkCommon;
        rfidScanner.navigationTag = rfidScanner.new NavigationTag();
        rfidScanner.navigationTag.commScanner = this;
        rfidScanner.navigationTag.rfidScanner = this.rfidScanner;
        rfidScanner.navigationTag.sdkCommon = this.sdkCommon;

        // The barcode scanner is registered with SDKCommon in the same way as the RFID scanner,
        // and shares the same command channel.
        barcodeScanner = new BarcodeScanner(this);
        barcodeScanner.setSdkCommon(sdkCommon);
        sdkCommon.setBarcodeScanner(barcodeScanner);

        // Up to 10 retries after the first attempt, so GET_INFO is tried at most 11 times in a row
        // with no pause between tries.
        final int nRetry = 10;

        // 100ms待ち
        try{
            Log.d("CommScanner", "claim : "+ "waiting 100 ms..");
            // A fixed 100 ms pause after opening, before the first GET_INFO. An interrupt only
            // cuts the pause short and is logged, and claim carries on.
            Thread.sleep(100);
        }
        catch(InterruptedException e){
            Log.d("CommScanner", "Thread.sleep : " + e.getMessage());
        }

        int nCnt = 0;
        while(true){
            Map<String, String> scanInfo;
            try {
                Log.d("CommScanner", "claim : "+ "getScannerInfo");
                scanInfo = getScannerInfo();
                Log.d("CommScanner", "claim : "+ "getScannerInfo OK.");
            }
            catch(Exception e){
                // While nCnt is below 10 the failure is logged and the loop retries. The failure
                // with nCnt already at 10 falls through to close and rethrow.
                if( nCnt < nRetry ){
                    if( e instanceof CommException ){
                        CommException eComm = (CommException)e;
                        Log.d("CommScanner", "claim : "+ "getScannerInfo NG (CommException). retry.. " + eComm.getErrorCode().getErrorMessage());
                    }
                    else{
                        Log.d("CommScanner", "claim : "+ "getScannerInfo NG (Exception). retry.. " + e.getMessage());
                    }
                    nCnt++;
                    continue;
                }

                // Closes the just-opened session before reporting the failure, so the state
                // returns to CLOSE and claim can be called again. Errors from close are swallowed
                // so the caller sees the original exception.
                try{
                    close();
                }catch(Exception e1){
                    // クローズ時のエラーは無視する
                }

                // Declared as Exception but rethrown from a try that can only throw CommException
                // or unchecked exceptions, so Java's precise rethrow lets claim keep only
                // CommException in its signature.
                throw e;
            }

            // Missing keys give null here. A missing or malformed CmdVer leaves commandVer at 0.
            // An empty map from getScannerInfo therefore leaves model and region null, type null
            // and commandVer 0.
            scannerModel = getScanInfoValue(scanInfo, "Model");
            scannerType = getType(scanInfo);
            scannerRegion = getScanInfoValue(scanInfo, "RfDest");
            commandVer = convertCmdVer(getScanInfoValue(scanInfo, "CmdVer"));
            // 取得した情報が不正な場合はログ出力のみ行う
            try {
                // A null or unknown model or type is only logged: claim still succeeds. Later
                // calls that read getModel or getType must allow for null or TYPE_UNKNOWN.
                if (scannerModel == null || scannerType == null) {
                    throw new CommException(ErrorCode.HANDSHAKE_INVALID_FORMAT);
                }
                if (CommConst.CommScannerType.TYPE_UNKNOWN == scannerType) {
                    throw new CommException(ErrorCode.HANDSHAKE_NO_REQUIRED_ITEM);
                }
            }
            catch(CommException e){
                // getScannerInfo()結果不正を無視
                Log.d("CommScanner", "claim : "+ e.getErrorCode().getErrorMessage());
            }

            try {
                // An RFIDException from this call is printed and ignored, so it never makes claim
                // fail.
                rfidScanner.getResponse();
            } catch (RFIDException e) {
                // RFIDExceptionは無視する
                e.printStackTrace();
            }
            // Leaves the retry loop after the first attempt that produced a map, whether or not
            // the map was valid.
            return;
        }
    }

    /**
     * Returns a map built from the GET_INFO reply. Only COMMUNICATION_TIMEOUT is thrown, and that
     * is what makes claim retry. Any other error code returns an empty map, which claim accepts.
     */
    private Map<String, String> getScannerInfo() throws CommException {
        Map<String, String> map = new HashMap<>();
        if(!sdkCommon.sendCommand("GET_INFO")){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto responseDto = sdkCommon.getResponse("GET_INFO");
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.COMMUNICATION_TIMEOUT) {
                throw new CommException(errCode);
            } else {
                return map;
            }
        }
        // The reply is cut into comma-separated "key=value" tokens. Tokens without '=' are
        // skipped.
        String[] splitParam = responseDto.responce.split(",");	//","で分割
        for(int i = 0 ; i < splitParam.length ; i++) {
            if(splitParam[i].indexOf("=") != -1) {
                // split drops trailing empty parts, so "Model=" gives one part and the key is
                // stored with an empty value. Text after a second '=' is lost: "a=b=c" stores "b".
                // A key that repeats keeps its last value.
                String[] str2 = splitParam[i].split("=");	// "="で分割
                // A token that starts with '=' has an empty key and is skipped.
                if(str2[0].equals("")) continue;
                if(str2.length > 1){
                    map.put(str2[0], str2[1]);
                }else{
                    map.put(str2[0], "");
                }

            }
        }
        return map;
    }

    /**
     * 既に接続済みのScannerとの通信セッションを閉じる
     * @exception CommException 状態がクローズの場合、あるいはクローズがタイムアウトした場合
     */
    public void close() throws CommException { // claimの対。
        // Closing an already closed scanner throws INVALID_STATUS.
        if (SDKCommon.ScannerState.CLOSE == sdkCommon.getScannerState()){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        // If scannerClose fails, CLOSE_TIMEOUT is thrown and the fields below are left as they
        // were.
        if(!sdkCommon.scannerClose()){
            throw new CommException(ErrorCode.CLOSE_TIMEOUT);
        }
        // Clears what claim set. commandVer keeps its last value, so getCommandVer and powerOff
        // still see the previous device's version after close.
        rfidScanner = null;
        barcodeScanner = null;
        scannerModel = null;
        scannerType = null;
        scannerRegion = null;
    }

    /**
     * <p>本体の Bluetooth アドレスを取得します。</p>
     * @return Bluetooth アドレス
     */
    public String getBTAddress(){
        // Returns null when SDKCommon holds no device.
        if (sdkCommon.device == null) {
            return null;
        } else {
            return sdkCommon.device.getAddress();
        }
    }

    /**
     * <p>本体の Bluetooth ローカル名を取得します。</p>
     * @return Bluetooth ローカル名
     */
    public String getBTLocalName(){
        // For NFC connections the name stored on SDKCommon is returned instead of the device's own
        // name, even when a device is present.
        if(sdkCommon.type == SDKCommon.ConnectType.TYPE_NFC){
            return sdkCommon.NfcBtLocalName;
        }
        if (sdkCommon.device == null) {
            return null;
        } else {
            return sdkCommon.device.getName();
        }
    }

    /**
     * <p>RFIDScannerのインスタンスを取得します。</p>
     */
    public RFIDScanner getRFIDScanner(){
        return rfidScanner;
    }

    /**
     * <p>本体のパーツナンバーを取得します。</p>
     * @return パーツナンバー
     */
    public String getPartNum(){
//		ＩＤＦコマンドを送信してID取得
        sdkCommon.sendCommand("IDF");
        ResponceDto responseDto;
//		レスポンスを待つ
        responseDto = sdkCommon.getResponse("IDF");
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
//		エラー判定
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getPartNum: Failed to get part number. Error message: " + errCode.getErrorMessage());
            return null;
        }
        // Same "ID." prefix handling as getSerialNum, but on the IDF reply.
        String retStr = responseDto.responce.substring(responseDto.responce.indexOf("ID."));
        //空の場合はそのまま返す
        if(retStr.equals("")){
            return retStr;
        }
        //IDコマンドを取り外す（長さが合わなければそのまま）
        if(20 == retStr.length()) retStr = retStr.substring(4,14);
        return retStr;
    }


    /**
     * <p>本体のバーコードスキャナクラスを取得します。</p>
     * @return バーコードスキャナクラス
     */
    public BarcodeScanner getBarcodeScanner(){
        return barcodeScanner;
    }
    /**
     * <p>スキャナの型番を返します</p>
     * @return スキャナの型番
     */
    public String getModel() {
        return scannerModel;
    }

    /**
     * <p>パラメータをスキャナに設定します</p>
     * @param settings 設定するBluetoothパラメータ
     * @exception CommException 失敗した時に例外が発生します
     */
    public void setBtSettings(CommScannerBtSettings settings) throws CommException {
        String makeCommand = "BPS";//コマンドの種類
        makeCommand += makeBtSettings(settings);
        // An empty parameter string from makeBtSettings leaves just "BPS". That case is rejected
        // as INVALID_COMMAND before anything is sent.
        if(true == makeCommand.equals("BPS")) throw new CommException(ErrorCode.INVALID_COMMAND);
        if(!sdkCommon.sendCommand(makeCommand)) throw new CommException(ErrorCode.INVALID_STATUS);
        // The reply is matched on "BPS" alone, not on the full command with its pairs.
        ResponceDto responseDto = sdkCommon.getResponse("BPS");//レスポンスをBPSで待つ
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * <p>スキャナに設定するパラメータを文字列にして返します</p>
     * @param settings 設定するBluetoothパラメータ
     * @return BPSコマンドのパラメータ部分。作成に失敗した場合は空文字
     */
    private String makeBtSettings(CommScannerBtSettings settings) {
//		パラメータの抜き出しループ
        StringBuilder retParam = new StringBuilder();
        boolean make_ok = true;
        // Selects the Bluetooth id list for commandVer. A null list gives an empty string, which
        // setBtSettings turns into INVALID_COMMAND.
        String[] CmdList = CommUtils.getClosestList(CmdList_BP, commandVer);
        if (CmdList == null)
            return "";
        for (String idName : CmdList){
            // Builds ",id#value" pairs in list order. With the version-200 list, mode MASTER,
            // waiting time T4MIN, trying time NONE and sniff enabled, it gives ",01#01,11#01,22#"
            // followed by the address, then ",25#FF,91#00".
            retParam.append(",").append(idName).append("#");
            switch (idName)
            {
                case "01":  //動作タイプ
                    CommScannerBtSettings.Mode mt_st = settings.mode;
                    switch (mt_st){
                        case SLAVE:     //Slave
                            retParam.append("00");
                            break;
                        case MASTER:    //Master
                            retParam.append("01");
                            break;
                        case AUTO:      //Slave/Master自動判断
                            retParam.append("02");
                            break;
                        default:
                            make_ok = false;
                            break;
                    }
                    break;
                case "11":  //Slaveの待つ時間
                    CommScannerBtSettings.Slave.WaitingTime sw_st = settings.slave.waitingTime;
                    switch (sw_st){
                        case T2MIN:     //2分
                            retParam.append("00");
                            break;
                        case T4MIN:     //4分
                            retParam.append("01");
                            break;
                        case T10MIN:    //10分
                            retParam.append("02");
                            break;
                        case T30MIN:    //30分
                            retParam.append("03");
                            break;
                        case NONE:      //未設定
                            // NONE is written as "FF", and splitBtSettings reads "FF" back as
                            // NONE.
                            retParam.append("FF");
                            break;
                        default :
                            make_ok = false;
                            break;
                    }
                    break;
                case "12":  //ステルス
                    if(!settings.slave.stealth){
                        retParam.append("00");	// 未設定
                    }else{
                        retParam.append("01");	// 設定
                    }
                    break;
                case "13":  //PINコード
                    // The slave pin code must be 1 to 8 characters; otherwise the whole build
                    // fails. A null pin code throws NullPointerException from isEmpty.
                    if(settings.slave.pincode.isEmpty() || settings.slave.pincode.length() > 8){
                        make_ok = false;
                    }else {
                        retParam.append(settings.slave.pincode);
                    }
                    break;
                case "21":  //Masterの接続先指定方法
                    CommScannerBtSettings.Master.ConnectedTo st = settings.master.connectedTo;
                    switch (st){
                        case BtAddress:    //BluetoothAddressで接続する
                            retParam.append("00");
                            break;
                        case LocalName:    //Bluetooth Local Nameで接続する
                            retParam.append("01");
                            break;
                        default:
                            make_ok = false;
                            break;
                    }
                    break;
                case "22":  //BluetoothAddressで接続する場合の接続先
                    // The address must be exactly 12 characters. Its content is not checked and is
                    // copied into the command as it is.
                    if( 12 != settings.master.btAddress.length()){
                        make_ok = false;
                    }else {
                        retParam.append(settings.master.btAddress);
                    }
                    break;
                case "23":  //Bluetooth Local Nameで接続する場合の接続先
                    // The local name must be 1 to 16 characters. On version-200 lists this case is
                    // never reached.
                    if(settings.master.localName.isEmpty() || settings.master.localName.length() > 16){
                        make_ok = false;
                    }else {
                        retParam.append(settings.master.localName);
                    }
                    break;
                case "24":  //Masterのpincode
                    if(settings.master.pincode.isEmpty() || settings.master.pincode.length() > 8){
                        make_ok = false;
                    }else {
                        retParam.append(settings.master.pincode);
                    }
                    break;
                case "25":  //設定されたBluetooth機器への接続を試みる時間
                    CommScannerBtSettings.Master.TryingTime ctt_st = settings.master.tryingTime;
                    switch (ctt_st){
                        // Only T30SEC ("00") and NONE ("FF") can be encoded. Any other constant
                        // fails the build.
                        case T30SEC:
                            retParam.append("00");
                            break;
                        case NONE:
                            retParam.append("FF");
                            break;
                        default:
                            make_ok = false;
                            break;
                    }
                    break;
                case "91":  //Sniffによる省電力機能
                    // The code is inverted compared with the other flags: enabled sends "00" and
                    // disabled sends "01". splitBtSettings reverses the same mapping.
                    if(settings.sniff.enabled){
                        retParam.append("00");	// 使用する
                    }else{
                        retParam.append("01");	// 使用しない
                    }
                    break;
                default:
                    make_ok = false;
                    break;
            }
            if(!make_ok) break;
        }
        // On any failure the partial pairs are discarded, so setBtSettings sees exactly "BPS" and
        // throws.
        if(!make_ok) retParam.setLength(0);
        return retParam.toString();
    }

    /**
     * <p>スキャナのパラメータを取得します</p>
     * @exception CommException 失敗した時に例外が発生します
     */
    public CommScannerBtSettings getBtSettings() throws CommException {
        // Fields not in the reply, or holding unknown codes, keep the defaults of
        // CommScannerBtSettings.
        CommScannerBtSettings retSettings = new CommScannerBtSettings();
        // The BPG request covers the same ids as makeBtSettings for this commandVer. A null
        // command is reported as UNKNOWN without sending.
        String makeCommand = CommUtils.createCommand_getParams(CmdList_BP, "BPG", commandVer);
        if (makeCommand == null)
            throw new CommException(ErrorCode.UNKNOWN);

        if(!sdkCommon.sendCommand(makeCommand)) throw new CommException(ErrorCode.INVALID_STATUS);
        ResponceDto responseDto = sdkCommon.getResponse("BPG");//レスポンスをBPGで待つ
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            // Only INVALID_STATUS and NOT_SUPPORT_COMMAND pass through; every other error code
            // becomes UNKNOWN.
            if(errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
        splitBtSettings(responseDto.responce, retSettings);

        return retSettings;
    }

    /**
     * <p>BPGの応答値をCommScannerBtSettingsにセットします</p>
     * @param responce BPGの応答値
     * @param settings 応答値をセットする設定クラス
     */
    private void splitBtSettings(String responce, CommScannerBtSettings settings){
        // Same "id#value" parsing as splitResponse, applied to the Bluetooth settings. Tokens
        // without '#' are logged and skipped.
        String[] splitParam = responce.split(",");	//","で分割
        for (int i =0 ; i< splitParam.length;i++)
        {
            if(splitParam[i].indexOf("#") != -1) {
                String[] str2 = splitParam[i].split("#");	// "#"で分割
                String id = str2[0];
                switch (id){

                    case "01" :					//動作タイプ
                        switch (str2[1]){
                            case "00" :     //Slave
                                settings.mode = CommScannerBtSettings.Mode.SLAVE;
                                break;
                            case "01" :     //Master
                                settings.mode = CommScannerBtSettings.Mode.MASTER;
                                break;
                            case "02" :     //Slave/Master自動判断
                                settings.mode = CommScannerBtSettings.Mode.AUTO;
                                break;
                            default :
                                LogUtil.i("splitBtSettings" , "not support params");
                                break;
                        }
                        break;
                    case "11" :                  //Slaveの待つ時間
                        switch (str2[1]){
                            case "00" :     //2分
                                settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T2MIN;
                                break;
                            case "01" :     //4分
                                settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T4MIN;
                                break;
                            case "02" :     //10分
                                settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T10MIN;
                                break;
                            case "03" :     //30分
                                settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T30MIN;
                                break;
                            case "FF" :     //無限
                                settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.NONE;
                                break;
                            default :
                                LogUtil.i("splitBtSettings" , "not support params");
                                break;
                        }
                        break;
                    case "12" :                  //ステルス
                        switch (str2[1]){
                            case "00":    // 使用しない
                                settings.slave.stealth = false;
                                break;
                            case "01":    // 使用する
                                settings.slave.stealth = true;
                                break;
                            default:
                                LogUtil.i("splitBtSettings" , "not support params");
                                break;
                        }
                        break;
                    case "13" :                  //pincode
                        // Pin codes, address and local name are copied verbatim. The length rules
                        // enforced by makeBtSettings are not checked on read.
                        settings.slave.pincode = str2[1];
                        break;
                    case "21" :                  //Masterの接続先指定方法
                        switch (str2[1]){
                            case "00" :
                                settings.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.BtAddress;
                                break;
                            case "01" :
                                settings.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.LocalName;
                                break;
                            default :
                                LogUtil.i("splitBtSettings" , "not support params");
                                break;
                        }
                        break;
                    case "22" :                  //BluetoothAddressで接続する場合の接続先
                        settings.master.btAddress = str2[1];
                        break;
                    case "23" :                  //Bluetooth Local Nameで接続する場合の接続先
                        settings.master.localName = str2[1];
                        break;
                    case "24" :                  //Masterのpincode
                        settings.master.pincode = str2[1];
                        break;
                    case "25" :                  //設定されたBluetooth機器への接続を試みる時間
                        switch (str2[1]){
                            case "00" :     //30秒
                                settings.master.tryingTime = CommScannerBtSettings.Master.TryingTime.T30SEC;
                                break;
                            case "FF" :     //無限
                                settings.master.tryingTime = CommScannerBtSettings.Master.TryingTime.NONE;
                                break;
                            default :
                                LogUtil.i("splitBtSettings" , "not support params");
                                break;
                        }
                        break;
                    case "91" :                  //Sniffによる省電力機能
                        switch (str2[1]){
                            // "00" means enabled, mirroring the inverted encoding in
                            // makeBtSettings.
                            case "00":    // 使用する
                                settings.sniff.enabled = true;
                                break;
                            case "01":    // 使用しない
                                settings.sniff.enabled = false;
                                break;
                            default:
                                LogUtil.i("splitBtSettings" , "not support params");
                                break;
                        }
                        break;
                    default :
                        LogUtil.i("splitBtSettings" , "not support params");
                        break;
                }
            }
            else{
                LogUtil.i("splitBtSettings" , "not support params");
            }
        }
    }

    /**
     * <p>スキャナーのブザーを鳴らします</p>
     * @param buzzer 鳴らすブザーの種類
     * @exception CommException 失敗した時に例外が発生します
     */
    public void buzzer(CommConst.CommBuzzerType buzzer) throws CommException {
        String msg = "";
        boolean isSuccess = true;
        // Null is rejected before the switch, which would otherwise throw NullPointerException.
        if(buzzer == null) throw new CommException(ErrorCode.INVALID_COMMAND);
        switch(buzzer) {
            case B1:
                msg = "B1"; break;
            case B2:
                msg = "B2"; break;
            case B3:
                msg = "B3"; break;
            default:
                isSuccess = false; break;
        }
        if(true != isSuccess) throw new CommException(ErrorCode.INVALID_COMMAND);
        if(!sdkCommon.sendCommand(msg)) throw new CommException(ErrorCode.INVALID_STATUS);
        // The buzzer command text itself ("B1", "B2" or "B3") is the key for the awaited reply.
        ResponceDto response = sdkCommon.getResponse(msg);
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(response);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * <p>LEDを点灯します</p>
     * @param ledType 点灯するLED
     * @param ledColor 色
     * @exception CommException 失敗した時に例外が発生します
     */
    public void setLED(CommConst.CommLEDType ledType, CommConst.CommLEDColor ledColor) throws CommException {
        boolean isSuccess = false;
        String msg = "";
        // Both arguments are checked for null first, since switching on a null enum would throw.
        if(ledType == null || ledColor == null) throw new CommException(ErrorCode.INVALID_COMMAND);
        switch(ledType) {
            case LED1:
                // The command is the LED prefix followed by a colour letter. LED1 uses "L" alone,
                // so LED1 with RED gives "LR" and LED3 with GREEN gives "L3G".
                msg = "L"; isSuccess = true; break;
            case LED2:
                msg = "L2"; isSuccess = true; break;
            case LED3:
                msg = "L3"; isSuccess = true; break;
            case LED4:
                msg = "L4"; isSuccess = true; break;
            default: isSuccess = false; break;
        }
        switch (ledColor) {
            case RED:
                msg += "R"; break;
            case ORANGE:
                msg += "O"; break;
            case BLUE:
                msg += "B"; break;
            case GREEN:
                msg += "G"; break;
            // An unknown colour clears isSuccess even after a valid LED type set it, so both parts
            // must be valid for the command to be sent.
            default: isSuccess = false; break;
        }
        if(true != isSuccess) throw new CommException(ErrorCode.INVALID_COMMAND);
        if(!sdkCommon.sendCommand(msg)) throw new CommException(ErrorCode.INVALID_STATUS);
        ResponceDto response = sdkCommon.getResponse(msg);
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(response);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * 各種設定の初期化を行う<br>
     * @param type 初期化を行うタイプ
     * @exception CommException コマンドの実行に失敗した時に通知されます
     */
    public void init(CommConst.CommInitType type) throws CommException {
        String msg = "PINIT";
        boolean isSuccess = false;

        // type must not be null, because switching on a null enum throws NullPointerException
        // before any command is built. Each known type appends its two-digit code after a comma;
        // for example ALL_PARAMS gives "PINIT,03".
        switch(type) {
            case COMM_PARAMS:
                msg += ",00";	isSuccess = true;	break;	// 通信パラメータ初期化
            case BT_PARAMS:
                msg += ",01";	isSuccess = true;	break;	// BT関係パラメータ初期化
            case RFID_PARAMS:
                msg += ",02";	isSuccess = true;	break;	// RFID関係パラメータ初期化
            case ALL_PARAMS:
                msg += ",03";	isSuccess = true;	break;	// 全てのパラメータを初期化
            case BARCODE_PARAMS:
                msg += ",04";	isSuccess = true;	break;	// Barcodeリーダーのパラメータ初期化
        }

        if(true != isSuccess) throw new CommException(ErrorCode.INVALID_COMMAND);
        if(!sdkCommon.sendCommand(msg)) throw new CommException(ErrorCode.INVALID_STATUS);
        // Uses the getResponse overload with an explicit wait of 20000. Per its note the wait is
        // longer because initialization can take longer than other commands.
        ResponceDto response = sdkCommon.getResponse("PINIT", 20000);	//	待ち時間を長めにする
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(response);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            if(errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * <p>スキャナーのステータスのイベント発生先を追加します</p>
     * @param statusListener 追加するリスナー
     */
    public void addStatusListener(ScannerStatusListener statusListener){
        // Null listeners are ignored. The list is changed under the lock object that SDKCommon
        // exposes for it.
        if (statusListener != null) {
            synchronized (sdkCommon.scannerStatusListenerListLock) {
                sdkCommon.scannerStatusListenerList.add(statusListener);
            }
        }
    }
    /**
     * <p>スキャナーのステータスのイベント発生先を削除します</p>
     * @param statusListener 削除するリスナー
     */
    public void removeStatusListener(ScannerStatusListener statusListener){
        if (statusListener != null) {
            synchronized (sdkCommon.scannerStatusListenerListLock) {
                sdkCommon.scannerStatusListenerList.remove(statusListener);
            }
        }
    }

    /**
     * <p>ScannerKeyStatusEventの発生先を追加します</p>
     * @param keyListener 追加するリスナー
     */
    public void addKeyStatusListener(ScannerKeyStatusListener keyListener){

        // "KSRES,01" is sent and its reply awaited on every call, before the null check. Adding a
        // null listener still enables key events, and neither the send nor the reply is checked
        // for errors.
        sdkCommon.sendCommand("KSRES,01");        //ボタンイベントを有効にするためのコマンド
        sdkCommon.getResponse("KSRES");           //レスポンス待ち

        if (keyListener != null) {
            synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
                sdkCommon.scannerKeyStatusListenerList.add(keyListener);
            }
        }
    }

    /**
     * <p>ScannerKeyStatusEventの発生先を削除します</p>
     * @param keyListener 削除するリスナー
     */
    public void removeKeyStatusListener(ScannerKeyStatusListener keyListener){
        if (keyListener != null) {
            synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
                sdkCommon.scannerKeyStatusListenerList.remove(keyListener);
            }
        }
        // The size is read after the lock is released. When no key listeners remain, key events
        // are turned off with "KSRES,00", even if the listener passed was null or was never
        // registered.
        if(sdkCommon.scannerKeyStatusListenerList.size() == 0){
            sdkCommon.sendCommand("KSRES,00");        //イベントを無効にするためのコマンド
            sdkCommon.getResponse("KSRES");
        }
    }

    /**
     * <p>スキャナーボタンの現在のステータスを取得します</p>
     * @exception CommException TRIGGER以外が指定された場合、あるいはコマンドの実行に失敗した場合
     */
    public CommConst.ScannerKeyStatus getCurrentKeyStatus(CommConst.ScannerKeyName scannerKeyName) throws CommException{

        // Only the TRIGGER key can be queried. Any other name, or null, throws INVALID_COMMAND
        // without sending.
        if(CommConst.ScannerKeyName.TRIGGER != scannerKeyName) {        // TRIGGERのみ対応していることを判定
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
//      コマンドを送信する
        if (!sdkCommon.sendCommand("KSG,01")){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
//      レスポンスを待つ
        ResponceDto responseDto = sdkCommon.getResponse("KSG");
//      レスポンスからエラー判定
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if (errCode != ErrorCode.NONE) {
            if (errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
        // The state is the text after the first '#': "00" means RELEASE and "01" means PRESS.
        // Anything else, such as "02", throws UNKNOWN.
        String[] resdto = responseDto.responce.split("#");
        CommConst.ScannerKeyStatus returnStatus;
         switch (resdto[1]){
             case "00":
                 returnStatus = CommConst.ScannerKeyStatus.RELEASE;
                 break;
             case "01":
                 returnStatus = CommConst.ScannerKeyStatus.PRESS;
                 break;
             default:throw new CommException(ErrorCode.UNKNOWN);
         }
        return returnStatus;
    }

    /**
     * <p>接続しているScannerの種類を取得します</p>
     * @return スキャナーの種類（ScannerType）
     */
    public CommConst.CommScannerType getType() {
        // Null before the first claim and after close. It can also be null or TYPE_UNKNOWN after a
        // claim whose scanner info was incomplete.
        return scannerType;
    }

    /**
     * <p>スキャナ情報からScannerの種類を判定します</p>
     * @return スキャナーの種類
     */
    public static CommConst.CommScannerType getType(Map<String, String> map) {
        // A null map gives null. An empty map, or one missing any of the keys "1D", "2D" or
        // "Rfid", gives TYPE_UNKNOWN.
        if(map == null) return null;
        CommConst.CommScannerType retType = CommConst.CommScannerType.TYPE_UNKNOWN;
        if(map.size() <= 0) return retType;
        if(false == map.containsKey("1D")) return retType;
        if(false == map.containsKey("2D")) return retType;
        if(false == map.containsKey("Rfid")) return retType;

        // Joins the three capability flags in the order 1D, 2D, Rfid. For example 1D=1, 2D=1,
        // Rfid=0 gives "110", which maps to TYPE_2D. 2D takes precedence over 1D, and RFID
        // combines only with 2D. A key that is not one of these eight three-digit strings, such as
        // one built from multi-character values, leaves TYPE_UNKNOWN.
        String typeKey = map.get("1D") + map.get("2D") + map.get("Rfid");

        switch(typeKey) {
            case "000":
                retType = CommConst.CommScannerType.TYPE_UNKNOWN; break;
            case "100":
                retType = CommConst.CommScannerType.TYPE_1D; break;
            case "010":
                retType = CommConst.CommScannerType.TYPE_2D; break;
            case "001":
                retType = CommConst.CommScannerType.TYPE_RFID; break;
            case "110":
                retType = CommConst.CommScannerType.TYPE_2D; break;
            case "101":
                retType = CommConst.CommScannerType.TYPE_RFID; break;
            case "011":
                retType = CommConst.CommScannerType.TYPE_2D_RFID; break;
            case "111":
                retType = CommConst.CommScannerType.TYPE_2D_RFID; break;
        }
        return retType;
    }

    /**
     * <p>Scannerの国別設定を取得します</p>
     * @return スキャナーの国別設定
     */
    public String getRegion() {
        return scannerRegion;
    }

    /**
     * Returns null for a null or empty map, or for a missing key. claim relies on this to leave
     * fields null and commandVer at 0.
     */
    private static String getScanInfoValue(Map<String, String> map, String key) {
        String retString = null;
        if(map == null || map.size() <= 0) return retString;

        if(true == map.containsKey(key)) {
            retString = map.get(key);
        }
        return retString;
    }

    /**
     * スキャナのファームウェアをアップデートします
     * @param is ファームウェアのデータ
     * @exception CommException アップデートに失敗した時に通知されます
     */
    public void upgradeFirmware(InputStream is) throws CommException {
        byte[] data_bin;
        //バイナリデータに変換
        data_bin = inputStreamToBinary(is);
        // An empty image and a failed read both arrive here as a zero-length array, because
        // inputStreamToBinary returns an empty array on IOException. Both are reported as
        // INVALID_FILE.
        if(data_bin.length == 0) throw new CommException(ErrorCode.INVALID_FILE);

        final String command = "SYSMDFY2,02";
        // The shared update state is set to READY before sending. The wait loop below only ends
        // when updateState is changed away from READY outside this method, or when its own timeout
        // fires.
        sdkCommon.updateState = SDKCommon.UpdateState.READY;

        if(!sdkCommon.sendCommand(command)) {
            sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
//		//レスポンスを待つ
        long timeFrom = System.currentTimeMillis();
        // Spins without sleeping for up to 3000 ms. On timeout it resets the state to IDLE so that
        // a later upgrade starts clean.
        while(sdkCommon.updateState == SDKCommon.UpdateState.READY) {
            if(System.currentTimeMillis() - timeFrom > 3000) {
                // 3秒待っても同期信号が送られてこないようであれば終了する
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
                throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
            }
        }
        // The image is handed to sendXmodem1k only if the state reached UPDATING. Success moves
        // the state to FINISHING; failure sets IDLE, so the 30-second wait below is skipped and
        // the final response decides the outcome.
        if (sdkCommon.updateState == SDKCommon.UpdateState.UPDATING){
            if(sdkCommon.sendXmodem1k(data_bin)) {
                sdkCommon.updateState = SDKCommon.UpdateState.FINISHING;
            }
            else {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
            }
        }
        long sBegin = System.currentTimeMillis();
        // An unconditional 3000 ms busy wait before the completion check, run whether or not the
        // transfer took place.
        while(System.currentTimeMillis() - sBegin < 3000) {
            //　3秒待つ
        }
        long timeFrom2 = System.currentTimeMillis();
        // Waits up to 30000 ms for the state to leave FINISHING. Past that, the state is reset to
        // IDLE and COMMUNICATION_TIMEOUT is thrown.
        while(sdkCommon.updateState == SDKCommon.UpdateState.FINISHING) {
            if(System.currentTimeMillis() - timeFrom2 > 30000) {
                // 30秒待っても完了信号が送られてこない場合は終了する
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
                throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
            }
        }
        // The final result is read as the reply to "SYSMDFY2". Its error code, not the transfer
        // outcome above, decides whether upgradeFirmware throws.
        ResponceDto responseDto = sdkCommon.getResponse("SYSMDFY2");
//		レスポンスからエラー判定
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if (errCode != ErrorCode.NONE) {
            // Firmware errors have a wider pass-through list than the other commands, including
            // model, version, file, write and incomplete-upgrade codes. Anything else becomes
            // UNKNOWN.
            if (errCode == ErrorCode.INVALID_COMMAND || errCode == ErrorCode.COMMUNICATION_TIMEOUT
                    || errCode == ErrorCode.INVALID_STATUS || errCode == ErrorCode.INVALID_MODEL
                    || errCode == ErrorCode.INVALID_VERSION || errCode == ErrorCode.INVALID_FILE
                    || errCode == ErrorCode.SCANNER_WRITE_FIRMWARE || errCode == ErrorCode.SCANNER_INCOMPLETE_UPGRADE
                    || errCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw new CommException(errCode);
            } else {
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * InputStreamをバイナリデータに変換
     *
     * @param in 読み込むストリーム
     * @return 読み込んだデータ。読み込みに失敗した場合は空の配列
     */
    private byte[] inputStreamToBinary(InputStream in){

        // Reads the stream in 32 KB chunks until read returns -1 and appends each chunk, so the
        // result holds the whole stream. The stream is not closed here; it stays owned by the
        // caller.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int bufSize = 32 * 1024;	//32KB
        int length = 0;
        byte[] buf = new byte[bufSize];

        while (true){
            try {
                if((length = in.read(buf, 0, bufSize)) == -1) break;
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException discards everything already read and returns an empty array.
                // upgradeFirmware reports that as INVALID_FILE.
                return new byte[0];
            }
            bout.write(buf, 0, length);
        }
        return bout.toByteArray();
    }

    /**
     * <p>コマンドバージョンを取得します。</p>
     *
     * @return コマンドバージョン
     */
    public int getCommandVer() {
        // 0 until claim reads CmdVer, and also when CmdVer is missing or malformed. close does not
        // reset it.
        return commandVer;
    }


    /**
     * <p>CommScannerの状態をJSONシリアライズして文字列として返します。</p>
     *
     * @return CommScannerを表す文字列
     */
    public String toJson() {
        // Serialization is delegated entirely to the shared SDKCommon. fromJson goes through
        // SDKCommon as well.
        return this.sdkCommon.toJson();
    }

    /**
     * <p>引数の文字列値から CommScanner をデシリアライズして返します。</p>
     *
     * @param json 文字列化されたCommScanner (toJsonメソッドの返り値を入れてください)
     * @return デシリアライズされた CommScanner
     */
    public static CommScanner fromJson(String json) {
        return SDKCommon.fromJson(json);
    }

    /**
     * <p>スキャナーの電源を切ります。</p>
     * @exception CommException 失敗した時に例外が発生します
     */
    public void  powerOff() throws CommException {
        // Needs command version 200 or higher. Before claim, commandVer is 0, so the call is
        // rejected with NOT_SUPPORT_COMMAND without sending anything.
        if (200 > this.commandVer) {
            throw new CommException(ErrorCode.NOT_SUPPORT_COMMAND);
        }
        if(!sdkCommon.sendCommand("PWOFF")) throw new CommException(ErrorCode.INVALID_STATUS);
        ResponceDto responseDto = sdkCommon.getResponse("PWOFF");//レスポンスをPWOFFで待つ
        ResponseDtoErrorInfo eInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errCode = eInfo.getErrorCode();
        if(errCode != ErrorCode.NONE) {
            // Only NOT_SUPPORT_COMMAND is reported as it is; every other error code becomes
            // UNKNOWN.
            throw new CommException(((ErrorCode.NOT_SUPPORT_COMMAND == errCode)) ? errCode : ErrorCode.UNKNOWN);
        }
        // After a successful power-off the session is closed directly through SDKCommon and the
        // result is not checked. Unlike close(), this leaves the scanner fields and helper objects
        // set.
        sdkCommon.scannerClose();
    }

    /**
     * <p>現在のスキャナーステータスの取得。</p>
     */
    public CommConst.ScannerStatus getStatus() {
        // Returns the status object held by the shared SDKCommon.
        return this.sdkCommon.status;
    }
}
