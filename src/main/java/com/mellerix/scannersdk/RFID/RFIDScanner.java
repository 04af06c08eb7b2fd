/*
 * Drives a scanner's RFID unit through a text command protocol. Each public method builds a
 * comma-separated command, sends it with sdkCommon.sendCommand, and waits on sdkCommon.getResponse
 * for the reply named by the command's prefix. A non-NONE ErrorCode becomes an RFIDException, and
 * most methods fold unexpected codes into UNKNOWN. Tag operations first enter scan mode with CMU
 * and end with RFUS; write, lock, kill, block write and e-paper write also poll the shared
 * getTagResponse field until another thread fills it. setSdkCommon must run before any command,
 * and the inner EPD and NavigationTag classes build panel and light features on these calls.
 */
package com.mellerix.scannersdk.RFID;

import com.mellerix.scannersdk.Common.CommKeyStatusChangedEvent;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Const.RFIDColor;
import com.mellerix.scannersdk.Dto.CommUtils;
import com.mellerix.scannersdk.Dto.RFIDScannerFilter;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * RFID関係のAPI群を提供するRFIDスキャナクラス
 * このAPIを通して、スキャナのRFID機能を使用したい場合に使用する。
 */
public class RFIDScanner{
    /**
     * Carries every command and reply. It stays null until setSdkCommon runs, so any command
     * method called before that fails with a NullPointerException on its first send. The inner EPD
     * and NavigationTag classes hold their own reference in a separate field rather than reading
     * this one.
     */
    private SDKCommon sdkCommon;
    /**
     * Result slot for the synchronous tag operations. writeOneTag, lockOneTag, killOneTag,
     * blockWriteOneTag and EPD.writeEpaper set it to null before sending, and getTagCommResult
     * polls it until it turns non-null or the timeout runs out. NONE means success; any other code
     * is thrown. It is volatile so that a value written by the thread delivering tag results is
     * seen by the polling loop without locking.
     */
    public volatile ErrorCode getTagResponse = null;	// GetTagCommResult前に、このキーを利用して処理をブロックし、結果をポーリングで取得する
    /**
     * Reply flags cached from the scanner. responseIndex is not among the fields
     * saveResponseParams writes, so it keeps its initial true. The flags below hold their initial
     * values only until setResponse succeeds or getResponse returns.
     */
    public boolean responseIndex = true;				//Index設定が有効かを管理するフラグ
    public boolean responsePc = true;					//PC値設定が有効かを管理するフラグ
    public boolean responseRssi = true;				//Rssi設定が有効かを管理するフラグ
    public boolean responseAntenna = true;			//Antenna設定が有効かを管理するフラグ
    public boolean responsePolarization = true;		//Polarization設定が有効かを管理するフラグ
    public boolean responseCh = false;				//Ch設定が有効かを管理するフラグ
    public boolean responsePhase = false;			//Phase設定が有効かを管理するフラグ
    public boolean responseAutoLinkProfile = false;	//AutoLinkProfile設定が有効かを管理するフラグ
    /**
     * Source of the scanner's command version, which makeRfidSettings and getSettingsScan pass to
     * CommUtils to pick a parameter list from CmdList_RFUP.
     */
    public CommScanner commonScanner; //スキャナ基本関数へアクセスするためのオブジェクト
    /**
     * Parameter codes for the RFUPS and RFUPG settings commands, keyed by the command version
     * named in each entry's comment. The version-200 list is the version-0 list plus codes 05 and
     * 27, which makeRfidSettings fills from channel2 and blockWriteSize. List order becomes wire
     * order: each code yields one ",code#value" segment, so reordering entries reorders the
     * command text.
     */
    static private final Map<Integer, String[]> CmdList_RFUP = new HashMap<Integer, String[]>() {{
        /** CN1コマンド時の書き込みパラメータ定義 */
        put(0// Command Ver = 0 以上の時のリスト
                , new String[]{
                        "01"
                        , "03"
                        , "04"
                        , "20"
                        , "21"
                        , "22"
                        , "23"
                        , "25"
                        , "80"
                        , "81"
                        , "82"
                        , "83"
                        , "84"
                }
        );

        put(200// Command Ver = 200 以上の時のリスト
                , new String[]{
                        "01"
                        , "03"
                        , "04"
                        , "05"
                        , "20"
                        , "21"
                        , "22"
                        , "23"
                        , "25"
                        , "27"
                        , "80"
                        , "81"
                        , "82"
                        , "83"
                        , "84"
                }
        );
    }};


    // **************************************************************************************
    // * コンストラクタ
    // **************************************************************************************
    public RFIDScanner(CommScanner commonScanner) {
        // Only the scanner reference is set here. sdkCommon, epd and navigationTag stay null until
        // they are assigned through setSdkCommon or the public fields.
        this.commonScanner = commonScanner;
    }

    // **************************************************************************************
    // * SDKCommonのセッタ
    // **************************************************************************************
    public void setSdkCommon(SDKCommon sdkCommon) {
        this.sdkCommon = sdkCommon;
        return ;
    }


    // **************************************************************************************
    // * RFIDCommonAPIの本体
    // **************************************************************************************

    /** 内部的な命令を実行する。
     * @param cmdString RFID命令文字列
     * @return 実行結果 コマンド送信成功可否
     **/
    private boolean command(String cmdString) {
        sdkCommon.sendCommand(cmdString);
        return true;
    }

    /**
     * インベントリーの実行
     * RFUIを行い、タグの読み取りモードに変更する。
     * @exception RFIDException
     */
    public void openInventory() throws RFIDException {
        // Order matters here. CMU puts the unit into RFID scan mode, BATCH_SEEK,00 clears the
        // stored read data, and only then does RFUI start reading, so each inventory begins from
        // an empty store. A failure at any step throws before RFUI is sent; nothing here sends
        // RFUS, so the caller stops reading with close.
        try{
            setRFIDScanMode();
            clearBatch();
            openInventorySub();
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            // Only COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND and SCANNER_CHARGING
            // pass through unchanged. Every other code, INVALID_COMMAND included, reaches the
            // caller as UNKNOWN.
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }
        return;
    }


    /**
     * 任意のSeek後にインベントリを実行
     * RFUIを行い、タグの読み取りモードに変更する。
     * @param position　読み取り開始位置の先頭からのデータインデックス　0はデータの一番先頭
     * @exception RFIDException
     */
    public void openInventory(int position) throws RFIDException {
        try {
            setRFIDScanMode();
            // Seeks instead of clearing, so data already in the store is kept and reading resumes
            // from position. A negative position makes seek throw INVALID_COMMAND after CMU but
            // before BATCH_SEEK is sent. Unlike the no-argument overload, that code is in the
            // pass-through list below, so the caller sees it as is.
            seek(position);
            openInventorySub();
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**
     * RFIDの読み取りを開始する。（Sub）
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     * @exception RFIDException
     */
    private void openInventorySub() throws RFIDException {
        // コマンド送信
        sdkCommon.sendCommand("RFUI");

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("RFUI");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            throw new RFIDException(result);
        }
    }

    /**
     * 単体のRFIDの読み取りを開始する。
     *
     * @param _bankNum bank番号、USER,TID,RESERVED,UIIから選択する
     * @param _offset 読み込むデータの開始位置
     * @param _size 読み込むデータ長さ
     * @param _accessPassword 対象RFIDのアクセスパスワード
     * @param _selectData RFIDのUIIデータ
     * @exception RFIDException
     */
    public void openRead(RFIDScannerSettings.RFIDBank _bankNum, short _offset, short _size, byte[] _accessPassword, byte[] _selectData) throws RFIDException {
        // Clears the store like openInventory, then sends RFUR or RFURU. openReadSub picks RFURU
        // when _selectData is non-empty, so that only the tag with that UII is read. The call
        // returns once the scanner acknowledges the command; it returns no tag data itself.
        try{
            setRFIDScanMode();
            clearBatch();
            openReadSub(_bankNum, _offset, _size, _accessPassword, _selectData);
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**
     * 単体のRFIDの読み取りを開始する。
     * RFURを行う。
     * 本コマンドは、指定したRFIDタグの指定したバンクのデータを読込む。
     *
     * @param _bankNum bank番号、USER,TID,RESERVED,UIIから選択する
     * @param _offset 読み込むデータの開始位置
     * @param _size 読み込むデータ長さ
     * @param _accessPassword 対象RFIDのアクセスパスワード
     * @exception RFIDException
     */
    public void openRead(RFIDScannerSettings.RFIDBank _bankNum, short _offset, short _size, byte[] _accessPassword) throws RFIDException {
        try{
            setRFIDScanMode();
            clearBatch();
            // An empty selection array makes openReadSub choose the plain RFUR command with no UII
            // field.
            openReadSub(_bankNum, _offset, _size, _accessPassword, new byte[0]);
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**
     * 任意のSeek後に単体のRFIDの読み取りを開始する
     *
     * @param _bankNum bank番号、USER,TID,RESERVED,UIIから選択する
     * @param _offset 読み込むデータの開始位置
     * @param _size 読み込むデータ長さ
     * @param _accessPassword 対象RFIDのアクセスパスワード
     * @param position seek後のDepot内位置
     * @exception RFIDException
     */
    public void openRead(RFIDScannerSettings.RFIDBank _bankNum, short _offset, short _size, byte[] _accessPassword, int position) throws RFIDException {
        try {
            setRFIDScanMode();
            // As in openInventory(int), seek replaces clearBatch so earlier results stay in the
            // store, and position must be zero or more.
            seek(position);
            openReadSub(_bankNum, _offset, _size, _accessPassword, new byte[0]);
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**
     * 単体のRFIDの読み取りを開始する。（Sub）
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     *
     * @param _bankNum bank番号、USER,TID,RESERVED,UIIから選択する
     * @param _offset 読み込むデータの開始位置
     * @param _size 読み込むデータ長さ
     * @param _accessPassword 対象RFIDのアクセスパスワード
     * @param _selectData RFIDのUIIデータ
     * @exception RFIDException
     */
    private void openReadSub(RFIDScannerSettings.RFIDBank _bankNum, short _offset, short _size, byte[] _accessPassword, byte[] _selectData) throws RFIDException {
        // Builds one command of the form name,bank,offset,size,password[,uii]. A selection of 1 to
        // 62 bytes switches to the UII-filtered name, and 63 bytes or more throws INVALID_COMMAND
        // before anything is sent. Example: bank USER, offset 0x200, size 26, password {0,0,0,0}
        // and no selection give RFUR,03,0200,001A,00000000, which is the read NavigationTag sends
        // for a status query.
        String Cmd = "";

        // コマンド指定
        // UII指定無しの場合
        if (_selectData.length == 0) {
            // RFIDコマンド指定
            Cmd = "RFUR";
        }
        // UII指定の場合
        else if (62 >= _selectData.length) {
            // RFIDコマンド指定
            Cmd = "RFURU";
        } else {
            // 指定ミスの場合
            // エラーを返却する
            throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }
        // The reply is matched on the bare command name, which is captured here before any
        // arguments are appended.
        String rcvString = Cmd;

        // バンクの指定
        switch (_bankNum) {
            // Each bank maps to a fixed two-digit code, and RESERVED is 00 even though it is
            // listed last. A bank outside these four throws INVALID_COMMAND before anything is
            // sent.
            case UII:		// RFIDコマンド指定
                Cmd += ",01";
                break;
            case TID:		// RFIDコマンド指定
                Cmd += ",02";
                break;
            case USER:		// RFIDコマンド指定
                Cmd += ",03";
                break;
            case RESERVED:	// RFIDコマンド指定
                Cmd += ",00";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }

        // データの指定
        Cmd += String.format(",%04X", _offset);
        // Offset and size are written as four uppercase hex digits each. Formatter adds 65536 to a
        // negative short, so -1 prints as FFFF.
        Cmd += String.format(",%04X", _size);

        // Accessパスワードの指定
        Cmd += ",";
        // Each password byte becomes two hex digits. Formatter adds 256 to negative bytes, so
        // (byte)0xAB prints as AB rather than a signed value. An empty password leaves the field
        // empty after its comma.
        for (int i = 0; i < _accessPassword.length; i++) {
            Cmd += String.format("%02X", _accessPassword[i]);
        }

        // versionUを使用する場合、UIIデータ指定
        if( _selectData.length > 0 ) {
            Cmd += ",";
            for (int i = 0; i < _selectData.length; i++) {
                Cmd += String.format("%02X", _selectData[i]);
            }
        }

        // コマンド送信
        sdkCommon.sendCommand(Cmd);

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse(rcvString);

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode errorCode = errorInfo.getErrorCode();
        if( errorCode != ErrorCode.NONE ) {
            throw new RFIDException(errorCode);
        }
    }

    /**
     * 単体のRFIDに情報を書き込む
     * RFUWを行う。
     * 本コマンドは、指定したRFIDタグの指定したバンクにデータを書き込む。
     * 通知が来るまで待機する、同期処理となる
     *
     * @param _bankNum bank番号、USER,TID,RESERVED,UIIから選択する
     * @param _offset 書き込むデータの開始位置
     * @param _size 書き込むデータの長さ
     * @param _accessPassword 対象RFIDのアクセスパスワード
     * @param _selectData RFIDのUIIデータ
     * @param _writeData 書き込むデータ
     * @param _timeoutMs タイムアウト(ms)
     * @exception RFIDException
     */
    public void writeOneTag(RFIDScannerSettings.RFIDBank _bankNum, short _offset, short _size, byte[] _accessPassword, byte[] _writeData, byte[] _selectData, long _timeoutMs) throws RFIDException {
        // Cleared before anything is sent, so that a result left over from an earlier operation
        // cannot end the wait in getTagCommResult early.
        getTagResponse = null;
        try {
            // Scan mode is entered inside the try, so whatever fails after this point, finally
            // still sends RFUS through closeSub.
            setRFIDScanMode();

            boolean isFlag = true;
            String Cmd = "";

            // コマンド指定
            // UII指定無しの場合
            if (_selectData.length == 0) {
                // RFIDコマンド指定
                Cmd = "RFUW";
                isFlag = true;
            }
            // UII指定の場合
            else if (62 >= _selectData.length) {
                // RFIDコマンド指定
                Cmd = "RFUWU";
                isFlag = true;
            } else {
                // 指定ミスの場合
                // エラーを返却する
                isFlag = false;
            }
            // The too-long selection is rejected at once. The bank check is made at the second
            // isFlag test, after the whole string has been built.
            if( true != isFlag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }
            // Reply name, RFUW or RFUWU, taken without arguments.
            String rcvString = Cmd;

            // バンクの指定
            switch (_bankNum) {
                case UII:		// RFIDコマンド指定
                    Cmd += ",01";
                    isFlag = true;
                    break;
                case TID:		// RFIDコマンド指定
                    Cmd += ",02";
                    isFlag = true;
                    break;
                case USER:		// RFIDコマンド指定
                    Cmd += ",03";
                    isFlag = true;
                    break;
                case RESERVED:	// RFIDコマンド指定
                    Cmd += ",00";
                    isFlag = true;
                    break;
                default:
                    isFlag = false;
                    break;
            }

            // データの指定
            Cmd += String.format(",%04X", _offset);

            // Accessパスワードの指定
            Cmd += ",";
            for (int i = 0; i < _accessPassword.length; i++) {
                Cmd += String.format("%02X", _accessPassword[i]);
            }

            // 書き込み内容を指定
            Cmd += ",";
            // Copies exactly _size bytes from _writeData, two hex digits each; no separate size
            // field is sent. _writeData must hold at least _size bytes. A shorter array throws
            // ArrayIndexOutOfBoundsException, which the RFIDException handler does not catch,
            // though finally still runs.
            for (int i = 0; i < _size; i++) {
                Cmd += String.format("%02X", _writeData[i]);
            }

            // versionUを使用する場合、UIIデータ指定
            if( _selectData.length > 0 ) {
                Cmd += ",";
                for (int i = 0; i < _selectData.length; i++) {
                    Cmd += String.format("%02X", _selectData[i]);
                }
            }

            // For a NavigationTag light-on, with bank USER, offset 0x218, size 2, data {0,2}, a
            // zero password and a UII, the finished command reads RFUWU,03,0218,00000000,0002
            // followed by a comma and the UII in hex.
            if( true != isFlag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // コマンド送信
            sdkCommon.sendCommand(Cmd);

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse(rcvString);

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            // The reply only acknowledges the command. The tag outcome comes later through
            // getTagResponse, and getTagCommResult waits up to _timeoutMs for it. A missing result
            // throws SCANNER_WRITE_LOCK_KILL_TIMEOUT, and a delivered code other than NONE is
            // thrown as is.
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                throw new RFIDException(result);
            }

            // リザルト受け取り
            getTagCommResult( _timeoutMs );

        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            // Write adds the memory range, lock, power, lock/kill and trigger-mode errors to the
            // pass-through list, so callers can tell a locked or out-of-range area from a
            // transport failure. Anything else becomes UNKNOWN.
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                    &&	result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                    &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    &&	result != ErrorCode.SCANNER_TRIGGER_MODE	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }
        finally {
            // RFUS is sent on every exit path. If closeSub itself throws, Java discards the
            // exception already in flight and the caller sees the close error instead.
            closeSub();
        }

        return;
    }

    /**
     * 対象RFIDタグをロックする
     * RFULを行う。
     * 本コマンドは、指定したRFIDタグの指定したロック項目をロックする。
     * 通知が来るまで待機する、同期処理となる
     *
     * @param _target ロック対象
     * @param _lockType ロックタイプ
     * @param _password ロックパスワード
     * @param _selectData RFIDのUIIデータ
     * @param _timeoutMs タイムアウト(ms)
     * @exception RFIDException
     */
    public void lockOneTag(byte _target, RFIDScannerSettings.RFIDLock _lockType, byte[] _password,  byte[] _selectData, long _timeoutMs) throws RFIDException {
        // Follows the same reset, send, wait and close pattern as writeOneTag; only the argument
        // layout differs.
        getTagResponse = null;

        try {
            setRFIDScanMode();

            boolean isFlag = true;
            String Cmd = "";

            // コマンド指定
            // UII指定無しの場合
            if (_selectData.length == 0) {
                // RFIDコマンド指定
                Cmd = "RFUL";
                isFlag = true;
            }
            // UII指定の場合
            else if (62 >= _selectData.length) {
                // RFIDコマンド指定
                Cmd = "RFULU";
                isFlag = true;
            }
            // 指定ミスの場合
            else {
                // エラーを返却する
                isFlag = false;
            }
            if( true != isFlag ) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }
            // The target follows as two uppercase hex digits taken straight from the byte, with no
            // range check. For example, target 4 with LOCK, a zero password and no selection gives
            // RFUL,04,01,00000000.
            String rcvString = Cmd;

            // 対象バンクの指定
            Cmd += String.format(",%02X", _target);

            // ロックタイプの指定
            switch (_lockType) {
                // Lock types map to 00 and 01, and the permanent variants use 10 and 11.
                case UNLOCK:	// RFIDコマンド指定
                    Cmd += ",00";
                    isFlag = true;
                    break;
                case LOCK:		// RFIDコマンド指定
                    Cmd += ",01";
                    isFlag = true;
                    break;
                case PERMANENT_UNLOCK:	// RFIDコマンド指定
                    Cmd += ",10";
                    isFlag = true;
                    break;
                case PERMANENT_LOCK:	// RFIDコマンド指定
                    Cmd += ",11";
                    isFlag = true;
                    break;
                default:
                    isFlag = false;
                    break;
            }

            // ロックパスワードの指定
            Cmd += ",";
            for (int i = 0; i < _password.length; i++) {
                Cmd += String.format("%02X", _password[i]);
            }

            // versionUを使用する場合、UIIデータ指定
            if( _selectData.length > 0 ) {
                Cmd += ",";
                for (int i = 0; i < _selectData.length; i++) {
                    Cmd += String.format("%02X", _selectData[i]);
                }
            }

            if( true != isFlag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // コマンド送信
            sdkCommon.sendCommand(Cmd);

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse(rcvString);

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                throw new RFIDException(result);
            }

            // リザルト受け取り
            getTagCommResult( _timeoutMs );
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            // Unlike writeOneTag, ACCESS_OUT_OF_RANGE_MEMORY is not in this list, so it is
            // reported as UNKNOWN.
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                    &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    &&	result != ErrorCode.SCANNER_TRIGGER_MODE	)
            {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }
        finally {
            closeSub();
        }

        return;
    }

    /**
     * 対象RFIDタグをキルする
     * RFUKを行う。
     * 通知が来るまで待機する、同期処理となる
     *
     * @param _password Killパスワード
     * @param _selectData RFIDのUIIデータ
     * @param _timeoutMs タイムアウト(ms)
     * @exception RFIDException
     */
    public void killOneTag(byte[] _password, byte[] _selectData, long _timeoutMs) throws RFIDException
    {
        // There is no bank, offset or data field. The command is just RFUK or RFUKU, then the kill
        // password in hex and the optional UII.
        getTagResponse = null;

        try {
            setRFIDScanMode();

            boolean isFlag = true;
            String Cmd = "";

            // コマンド指定
            // UII指定無しの場合
            if (_selectData.length == 0) {
                // RFIDコマンド指定
                Cmd = "RFUK";
                isFlag = true;
            }

            // UII指定の場合
            else if (62 >= _selectData.length) {
                // RFIDコマンド指定
                Cmd = "RFUKU";
                isFlag = true;
            } else {
                // 指定ミスの場合
                // エラーを返却する
                isFlag = false;
            }
            if( true != isFlag ) {
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // Killパスワードの指定
            Cmd += ",";
            for (int i = 0; i < _password.length; i++) {
                Cmd += String.format("%02X", _password[i]);
            }

            // versionUを使用する場合、UIIデータ指定
            if( _selectData.length > 0 ) {
                Cmd += ",";
                for (int i = 0; i < _selectData.length; i++) {
                    Cmd += String.format("%02X", _selectData[i]);
                }
            }

            // コマンド送信
            sdkCommon.sendCommand(Cmd);

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse("");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                throw new RFIDException(result);
            }

            // リザルト受け取り
            getTagCommResult( _timeoutMs );

        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            // This list leaves out both ACCESS_OUT_OF_RANGE_MEMORY and SCANNER_ACCESS_LOCK_MEMORY,
            // so those codes are reported as UNKNOWN.
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    &&	result != ErrorCode.SCANNER_TRIGGER_MODE	)
            {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }
        finally {
            closeSub();
        }

        return;
    }

    /** ブロックライト機能を使用する。
     * RFUBWを行う。
     * 本コマンドは、指定したRFIDタグの指定したバンクにデータを書き込む。
     * 通知が来るまで待機する、同期処理となる
     *
     * @param _bankNum bank番号、USER,TID,RESERVED,UIIから選択する
     * @param _offset 書き込むデータの開始位置
     * @param _size 書き込むデータの長さ
     * @param _accessPassword 対象RFIDのアクセスパスワード
     * @param _selectData RFIDのUIIデータ
     * @param _writeData 書き込むデータ
     * @param _timeoutMs タイムアウト(ms)
     * @exception RFIDException
     */
    public void blockWriteOneTag(RFIDScannerSettings.RFIDBank _bankNum, short _offset, short _size, byte[] _accessPassword,  byte[] _writeData, byte[] _selectData, long _timeoutMs) throws RFIDException
    {
        // Builds the same field layout as writeOneTag under the RFUBW or RFUBWU name. It waits for
        // getTagResponse the same way and filters errors with the same list.
        getTagResponse = null;

        try {
            setRFIDScanMode();

            boolean isFlag = true;
            String Cmd = "";

            // コマンド指定
            // UII指定無しの場合
            if (_selectData.length == 0) {
                // RFIDコマンド指定
                Cmd = "RFUBW";
                isFlag = true;
            }
            // UII指定の場合
            else if (62 >= _selectData.length) {
                // RFIDコマンド指定
                Cmd = "RFUBWU";
                isFlag = true;
            }
            // 指定ミスの場合
            else {
                // エラーを返却する
                isFlag = false;
            }
            if( true != isFlag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }
            String rcvString = Cmd;

            // バンクの指定
            switch (_bankNum) {
                case UII:		// RFIDコマンド指定
                    Cmd += ",01";
                    isFlag = true;
                    break;
                case TID:		// RFIDコマンド指定
                    Cmd += ",02";
                    isFlag = true;
                    break;
                case USER:		// RFIDコマンド指定
                    Cmd += ",03";
                    isFlag = true;
                    break;
                case RESERVED:	// RFIDコマンド指定
                    Cmd += ",00";
                    isFlag = true;
                    break;
                default:
                    isFlag = false;
                    break;
            }

            // データの指定
            Cmd += String.format(",%04X", _offset);

            // Accessパスワードの指定
            Cmd += ",";
            for (int i = 0; i < _accessPassword.length; i++) {
                Cmd += String.format("%02X", _accessPassword[i]);
            }

            // 書き込み内容を指定
            Cmd += ",";
            // As in writeOneTag, _size bytes of _writeData are sent, so the array must be at least
            // that long.
            for (int i = 0; i < _size; i++) {
                Cmd += String.format("%02X", _writeData[i]);
            }

            // versionUを使用する場合、UIIデータ指定
            if( _selectData.length > 0 ) {
                Cmd += ",";
                for (int i = 0; i < _selectData.length; i++) {
                    Cmd += String.format("%02X", _selectData[i]);
                }
            }

            if( true != isFlag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // コマンド送信
            sdkCommon.sendCommand(Cmd);

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse(rcvString);

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                throw new RFIDException(result);
            }

            // リザルト受け取り
            getTagCommResult( _timeoutMs );
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                    &&	result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                    &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                    &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                    &&	result != ErrorCode.SCANNER_TRIGGER_MODE	)
            {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }
        finally {
            closeSub();
        }

        return;
    }

    /**
     * RFIDの処理を閉じる。
     * @exception RFIDException
     */
    public void close() throws RFIDException {
        // Lets callers stop an inventory or read started with openInventory or openRead, which do
        // not send RFUS themselves.
        closeSub();
    }

    /**
     * Sends RFUS to leave scan mode. It is protected so that EPD and NavigationTag can call it
     * through their rfidScanner field, and the synchronous tag operations call it from finally.
     * Only COMMUNICATION_TIMEOUT, INVALID_STATUS and NOT_SUPPORT_COMMAND keep their code; other
     * reply errors become UNKNOWN.
     */
    protected void closeSub() throws RFIDException
    {
        // コマンド送信
        if( true != sdkCommon.sendCommand("RFUS") ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("RFUS");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                result = ErrorCode.UNKNOWN;
            }

            throw new RFIDException(result);
        }
    }

    /**
     * RFIDユニットの設定を行う。
     * @param _settings RFID設定
     * @exception RFIDException 例外が発生した場合に例外が返ります。
     * ErrorCode::InvalidCommand 設定値が不正な場合
     * ErrorCode::InvalidStatus 不正なタイミングで呼ばれた
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public void setSettings(RFIDScannerSettings _settings) throws RFIDException
    {
        // A null argument throws NullPointerException before any command is sent. The trigger mode
        // goes first, so if the scan parameters then fail, the new trigger mode stays applied on
        // the unit.
        Objects.requireNonNull(_settings);

        try {
            // トリガーモード設定変更
            setSettingsTriggerMode( _settings );
            // スキャンパラメータ設定変更
            setSettingsScan( _settings );
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**
     * RFIDユニットのトリガーモードの設定を行う。（SUB）
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     *
     * @param _settings RFID設定
     * @exception RFIDException
     */
    private void setSettingsTriggerMode(RFIDScannerSettings _settings) throws RFIDException {
        String order = "";
        String rcvString = "";

        // Only AUTO_OFF carries an argument: oneshot as two hex digits, so oneshot 10 gives
        // RFUU1,0A. The other modes send RFUU2 to RFUU5 bare and expect a reply of the same name.
        // A mode outside these five throws INVALID_COMMAND before sending.
        switch (_settings.scan.triggerMode) {
            case AUTO_OFF:		// RFIDコマンド指定
                order = "RFUU1";
                rcvString = "RFUU1";
                order += String.format(",%02X", _settings.scan.oneshot);
                break;
            case MOMENTARY:		// RFIDコマンド指定
                order = "RFUU2";
                rcvString = "RFUU2";
                break;
            case ALTERNATE:		// RFIDコマンド指定
                order = "RFUU3";
                rcvString = "RFUU3";
                break;
            case CONTINUOUS1:	// RFIDコマンド指定
                order = "RFUU4";
                rcvString = "RFUU4";
                break;
            case CONTINUOUS2:	// RFIDコマンド指定
                order = "RFUU5";
                rcvString = "RFUU5";
                break;
            default:
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }
        // コマンド送信
        if( true != sdkCommon.sendCommand(order) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse(rcvString);

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            throw new RFIDException(result);
        }
    }

    /** RFIDユニットのスキャンパラメータの設定を行う。（SUB）
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     *
     * @param _settings RFID設定
     * @exception RFIDException
     */
    private void setSettingsScan(RFIDScannerSettings _settings) throws RFIDException {
        // makeRfidSettings returns segments that each start with a comma, so the command becomes,
        // for example, RFUPS,01#00FA,03#00FA,04#00000005 and so on. An empty result is rejected as
        // INVALID_COMMAND without sending.
        String Cmd           = "";

        // RFUP作成
        Cmd  = makeRfidSettings( _settings );
        if( Cmd.isEmpty() ) {
            throw new RFIDException(ErrorCode.INVALID_COMMAND);
        }
        Cmd  = "RFUPS" + Cmd;

        // コマンド送信
        if( true != sdkCommon.sendCommand(Cmd) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("RFUPS");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            throw new RFIDException(result);
        }
    }


    /** setの際に設定値を表す文字列を作成する
     * @param _settings コマンド用パラメータ
     * @return パラメータを表す文字列(エラーの場合は空文字列)
     */
    private String makeRfidSettings(RFIDScannerSettings _settings) throws RFIDException
    {
        boolean flag = true;
        StringBuilder sb = new StringBuilder();

        // Picks the code list for the scanner's command version. A null list yields an empty
        // string, which setSettingsScan turns into INVALID_COMMAND.
        String[] cmdList = CommUtils.getClosestList(CmdList_RFUP, commonScanner.getCommandVer());

        if (null == cmdList)
        {
            return "";
        }

        for (String value : cmdList)
        {
            // Each code is written as ",code#" before its value, so each case below must append
            // exactly the digits the scanner expects for that code.
            sb.append(",").append(value).append("#");

            switch (value)
            {
                case "01":	// コマンド指定
                    // Power levels are multiplied by ten and sent as four hex digits:
                    // powerLevelRead 25 gives 250, written 00FA. splitRFIDParams divides by ten
                    // again.
                    sb.append(String.format("%04X", _settings.scan.powerLevelRead * 10));
                    break;
                case "03":	// コマンド指定
                    sb.append(String.format("%04X", _settings.scan.powerLevelWrite * 10));
                    break;
                case "04":	// コマンド指定
                    // Channel masks go out as eight hex digits, so channel 5 gives 00000005; code
                    // 05 formats channel2 the same way.
                    sb.append(String.format("%08X", _settings.scan.channel));
                    break;
                case "05":	// コマンド指定
                    sb.append(String.format("%08X", _settings.scan.channel2));
                    break;
                case "20":	// コマンド指定
                    sb.append(String.format("%02X", _settings.scan.qParam));
                    break;
                // Session flags S0 to S3 map to 00 to 03. Any other value aborts the whole build
                // with INVALID_COMMAND.
                case "21":	// コマンド指定
                    // コマンド指定
                    switch (_settings.scan.sessionFlag)
                    {
                        case S0:
                            sb.append("00");
                            break;
                        case S1:
                            sb.append("01");
                            break;
                        case S2:
                            sb.append("02");
                            break;
                        case S3:
                            sb.append("03");
                            break;
                        default:
                            throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                    break;
                case "22":	// コマンド指定
                    // コマンド指定
                    if (!_settings.scan.sessionInit)
                    {
                        sb.append("00");
                    }
                    else
                    {
                        sb.append("01");
                    }
                    break;
                case "23":	// コマンド指定
                    // コマンド指定
                    switch (_settings.scan.doubleReading)
                    {
                        case Free:
                            sb.append("00");
                            break;
                        case PREVENT1:
                            sb.append("01");
                            break;
                        case PREVENT2:
                            sb.append("02");
                            break;
                        default:
                            throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                    break;
                case "25":
                    if (!_settings.scan.writeVeri)
                    {
                        sb.append("00");
                    }
                    else
                    {
                        sb.append("01");
                    }
                    break;
                // The range check keeps the value within two hex digits, since 256 would print as
                // the three digits 100. The same 0 to 255 check guards linkProfile under code 83.
                case "27":	// コマンド指定
                    // コマンド指定
                    if ((0 <= _settings.scan.blockWriteSize) && (255 >= _settings.scan.blockWriteSize))
                    {
                        sb.append(String.format("%02X", _settings.scan.blockWriteSize));
                    }
                    else
                    {
                        throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                    break;
                case "80":	// コマンド指定
                    // コマンド指定
                    if (!_settings.scan.powerSave)
                    {
                        sb.append("00");
                    }
                    else
                    {
                        sb.append("01");
                    }
                    break;
                // Code 81 is always sent as 01 and reads no setting field. splitRFIDParams has no
                // case for it and only logs it.
                case "81":	// コマンド指定
                    // コマンド指定
                    sb.append("01");
                    break;
                case "82":	// コマンド指定
                    // コマンド指定
                    switch (_settings.scan.polarization)
                    {
                        case V:
                            sb.append("01");
                            break;
                        case H:
                            sb.append("02");
                            break;
                        case Both:
                            sb.append("03");
                            break;
                        default:
                            throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                    break;
                case "83":	// コマンド指定
                    // コマンド指定
                    if ((0 <= _settings.scan.linkProfile) && (255 >= _settings.scan.linkProfile))
                    {
                        sb.append(String.format("%02X", _settings.scan.linkProfile));
                    }
                    else
                    {
                        throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                    break;
                case "84":
                    // コマンド指定
                    switch (_settings.scan.powerSaveExt)
                    {
                        case DISABLE:
                            sb.append("00");
                            break;
                        case MODE1:
                            sb.append("01");
                            break;
                        case MODE2:
                            sb.append("02");
                            break;
                        default:
                            throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                    break;
                // A code in the chosen list with no case here marks the result invalid. The loop
                // still finishes, and the builder is then cleared, so the caller sees an empty
                // string.
                default:
                    flag = false;
                    break;
            }
        }

        if (!flag)
        {
            sb.setLength(0);
        }

        return sb.toString();
    }



    /** フィルター設定を行う。
     * 6条件ごとにコマンドを送信し、条件間の設定はAND条件かOR条件が選べる。
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     *
     * @param _filters 　フィルタ設定クラスの配列
     * @param _ope 　論理演算子の指定
     * @exception RFIDException
     */
    public void setFilter(RFIDScannerFilter[] _filters, RFIDScannerFilter.RFIDLogicalOpe _ope ) throws RFIDException
    {
        // A null array throws NullPointerException before scan mode is entered. A null _ope throws
        // the same from the equals call below, inside the try but outside the RFIDException
        // handler.
        Objects.requireNonNull(_filters);

        try {
            setRFIDScanMode();

            int cnt = 0;

            // An empty array is rejected after CMU has already been sent. This method never sends
            // RFUS.
            if( 0 >= _filters.length ) {
                // フィルタ設定がない場合、エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // No + RFIDLogicalOpeの指定
            String setCmd;
            // Every command starts with the same header, 00 for AND and 01 for OR, and each batch
            // repeats it.
            if( _ope.equals(RFIDScannerFilter.RFIDLogicalOpe.AND) )
            {
                setCmd = "RFUFS0,00";
            }
            else
            {
                setCmd = "RFUFS0,01";
            }

            String Cmd = "";
            for( int i = 0;i < _filters.length;++i ){
                cnt++;

                // コマンド指定
                switch(_filters[i].bank) {
                    // Only UII, TID and USER can be filtered. RESERVED falls to the default and
                    // aborts the whole call, even if earlier batches were already sent.
                    case UII:		// RFIDコマンド指定
                        Cmd += ",01";
                        break;
                    case TID:		// RFIDコマンド指定
                        Cmd += ",02";
                        break;
                    case USER:		// RFIDコマンド指定
                        Cmd += ",03";
                        break;
                    default: {
                        // 指定ミスの場合
                        // エラーを返却する
                        throw new RFIDException(ErrorCode.INVALID_COMMAND);
                    }
                }

                // ビットオフセットの指定
                Cmd += String.format( "#%08X", _filters[i].bitOffset );

                // ビット長の指定
                if( 0 < _filters[i].bitLength ) {
                    Cmd += String.format( "#%02X#", _filters[i].bitLength );
                }
                else{
                    throw new RFIDException( ErrorCode.INVALID_COMMAND );
                }

                // フィルターデータの指定
                String s = "";
                // filterData is written whole, two hex digits per byte, with no tie to bitLength.
                for(int j = 0;j < _filters[i].filterData.length;j++){
                    s += String.format("%02X", _filters[i].filterData[j]);
                }
                // Each condition becomes ",bank#offset#length#data", with bitOffset as eight hex
                // digits and bitLength, which must be above zero, as two. For example, UII,
                // bitOffset 32, bitLength 16 and data {0x30,0x00} give ,01#00000020#10#3000, sent
                // as RFUFS0,00,01#00000020#10#3000 for AND.
                Cmd += s;

                // Conditions are sent six at a time. With eight filters, the first command carries
                // filters 1 to 6; then cnt and Cmd reset, and the remaining two go out after the
                // loop. A failing batch stops the loop, and earlier batches have already been
                // sent.
                if( 6 == cnt ) {
                    // コマンド送信
                    sdkCommon.sendCommand( setCmd + Cmd );

                    // コマンド受信
                    ResponceDto responceDto = sdkCommon.getResponse("RFUFS0");

                    // 根本的な問題がないかを検査
                    ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
                    ErrorCode result = errorInfo.getErrorCode();
                    if( result != ErrorCode.NONE ) {
                        throw new RFIDException(result);
                    }

                    Cmd = "";
                    cnt = 0;
                }
            }


            // Sends the remainder. When the count is an exact multiple of six, Cmd is empty here
            // and nothing more is sent.
            if( false == Cmd.equals( "" ) ) {
                // コマンド送信
                sdkCommon.sendCommand( setCmd + Cmd );

                // コマンド受信
                ResponceDto responceDto = sdkCommon.getResponse("RFUFS0");

                // 根本的な問題がないかを検査
                ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
                ErrorCode result = errorInfo.getErrorCode();
                if( result != ErrorCode.NONE ) {
                    throw new RFIDException(result);
                }
            }
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**
     * フィルター設定をクリアする。
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     * @exception RFIDException
     */
    public void clearFilter() throws RFIDException
    {
        // RFUFS0 with no header or conditions is the clearing form, and its reply is matched under
        // the same name setFilter uses. INVALID_COMMAND and COMMUNICATION_TIMEOUT are not in this
        // list, so they surface as UNKNOWN.
        try {
            setRFIDScanMode();

            // コマンド送信
            if( true != sdkCommon.sendCommand("RFUFS0") ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse("RFUFS0");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                throw new RFIDException(result);
            }
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return;
    }

    /**  読み取り結果イベント設定
     * @param delegate RFIDDataDelegateに登録したクラス
     */
    public void setDataDelegate( RFIDDataDelegate delegate ) {
        // Guarded by the same lock NavigationTag holds while it swaps itself in as the delegate. A
        // delegate set here during a NavigationTag scan is overwritten when that scan restores the
        // delegate it saved.
        synchronized( sdkCommon.rfidDataDelegateLock ) {
            sdkCommon.rfidDataDelegate = delegate;
        }
    }

    /**  ソフトウェアトリガーの動作
     * @param _isPress 動作種別　true-押下　false-開放
     * @exception RFIDException
     */
    public void pressSoftwareTrigger(boolean _isPress) throws RFIDException
    {
        // コマンド指定
        String command = true == _isPress ? "STRIGGERS,01" : "STRIGGERS,00";

        // コマンド送信
        if( true != sdkCommon.sendCommand(command) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("STRIGGERS");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        // true sends STRIGGERS,01 and false sends STRIGGERS,00. Unlike the tag operations, this
        // does not enter scan mode first, and only INVALID_STATUS and NOT_SUPPORT_COMMAND keep
        // their code.
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                result = ErrorCode.UNKNOWN;
            }

            throw new RFIDException(result);
        }

        return;
    }

    /**
     * 設定情報を取得
     * @return RFIDSettings 設定項目
     * ErrorCode::INVALID_COMMAND コマンドで対応していない部分がある場合
     * ErrorCode::INVALID_STATUS 不正なタイミングで呼ばれた
     * ErrorCode::NOT_SUPPORT_COMMAND サポートされていないコマンド
     */
    public RFIDScannerSettings getSettings() throws RFIDException
    {
        // Starts from a fresh RFIDScannerSettings, so any field the replies do not mention keeps
        // that class's default. The trigger mode is read before the scan parameters, and a failure
        // in either throws, so no partial object is returned.
        RFIDScannerSettings settings = new RFIDScannerSettings();
        try {
            // トリガーモードの取得
            getSettingsTriggerMode(settings);
            // スキャンパラメータの取得
            getSettingsScan(settings);
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return settings;
    }

    /**
     * RFIDユニットのトリガーモードの取得を行う。（SUB）
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     *
     * @param _dst 取得情報を保持したクラス
     * @exception RFIDException
     */
    private void getSettingsTriggerMode(RFIDScannerSettings _dst) throws RFIDException {

        // コマンド送信
        if( true != sdkCommon.sendCommand("RFUUG") ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto	 responceDto = sdkCommon.getResponse("RFUU");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            throw new RFIDException(result);
        }

        // コマンド指定
        String[] split = responceDto.responce.split(",");

        // 切り出したレスポンスの先頭からトリガーモードを判断
        switch( split[ 0 ] )
        {
            // The query is RFUUG, but the reply is matched on RFUU and its first field names the
            // mode. AUTO_OFF needs exactly three fields and parses the third as hex into oneshot,
            // so the fields RFUU1, any, 0A give oneshot 10. With any other field count, neither
            // triggerMode nor oneshot is changed.
            case "RFUU1": {
                if( 3 == split.length )
                {
                    _dst.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
                    _dst.scan.oneshot = Short.parseShort(split[2], 16);
                }
            }
            break;
            case "RFUU2"://コマンド指定
                _dst.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.MOMENTARY;
                break;
            case "RFUU3"://コマンド指定
                _dst.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.ALTERNATE;
                break;
            case "RFUU4"://コマンド指定
                _dst.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
                break;
            case "RFUU5"://コマンド指定
                _dst.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;
                break;
            // An unknown mode name is only logged, and triggerMode keeps what the settings object
            // already held.
            default://それ以外
                LogUtil.i("getSettingsTriggerMode", "not support params");
                break;
        }
    }

    /**
     * RFIDユニットのスキャンパラメータの取得を行う。（SUB）
     * コマンド変換、スキャナへのコマンド送信、コマンドの受信を行う。
     *
     * @param _dst 取得情報を保持したクラス
     * @exception RFIDException
     */
    private void getSettingsScan(RFIDScannerSettings _dst) throws RFIDException {

        // The query asks for the same version-selected codes the setter writes. A null command is
        // reported as UNKNOWN rather than INVALID_COMMAND.
        String cmd = CommUtils.createCommand_getParams(CmdList_RFUP, "RFUPG", commonScanner.getCommandVer());
        if (null == cmd)
        {
            throw new RFIDException(ErrorCode.UNKNOWN);
        }
        // コマンド送信
        if( true != sdkCommon.sendCommand( cmd ) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("RFUPG");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            throw new RFIDException(result);
        }

        // Parsing only fills fields and throws no RFIDException, so a reply with unknown codes
        // still counts as success.
        splitRFIDParams( responceDto.responce, _dst );
    }

    /**
     * レスポンス文字列を分割し、属性を得る。（SUB）
     * @param rcvString 受信文字列
     * @param _dst 取得情報を保持したクラス
     */
    private void splitRFIDParams(String rcvString, RFIDScannerSettings _dst)
    {
        // 文字列分離処理
        String[] split = rcvString.split(",");

        // Walks the comma-separated fields and skips any without '#', such as the leading command
        // name. For RFUPG,01#00FA,20#04, powerLevelRead becomes 25 and qParam 4. Codes 01, 03, 04,
        // 05 and 20 parse with no handler, so a non-hex value throws NumberFormatException to the
        // caller; codes 27 and 83 catch it and only log.
        for(int i = 0; i < split.length; i++){
            if( split[i].indexOf("#") == -1 ) {//"#"が無いのは存在しないパラメータのはずなので飛ばす。
                continue;
            }

            String[] params = split[i].split("#");
            switch( params[ 0 ] ) {	//コマンドコード
                case "01":
                    // Integer division drops the remainder, so 00FA (250) and 00FF (255) both read
                    // back as 25.
                    _dst.scan.powerLevelRead = Integer.parseInt(params[ 1 ], 16) / 10;
                    break;
                case "03":
                    _dst.scan.powerLevelWrite = Integer.parseInt(params[ 1 ], 16) / 10;
                    break;
                case "04":
                    // Parsed as a long, so all eight hex digits fit even above 7FFFFFFF.
                    _dst.scan.channel = Long.parseLong(params[ 1 ], 16);
                    break;
                case "05":
                    _dst.scan.channel2 = Long.parseLong(params[ 1 ], 16);
                    break;
                case "20":
                    _dst.scan.qParam = Short.parseShort(params[ 1 ], 16);
                    break;
                case "21":
                    switch( params[ 1 ] )
                    {
                        case "00":
                            _dst.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S0;
                            break;
                        case "01":
                            _dst.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S1;
                            break;
                        case "02":
                            _dst.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S2;
                            break;
                        case "03":
                            _dst.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S3;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                case "22"://セッション情報初期化
                    switch( params[ 1 ] )
                    {
                        case "00":
                            _dst.scan.sessionInit = false;
                            break;
                        case "01":
                            _dst.scan.sessionInit = true;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                case "23":
                    switch( params[ 1 ] )
                    {
                        case "00":
                            _dst.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.Free;
                            break;
                        case "01":
                            _dst.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT1;
                            break;
                        case "02":
                            _dst.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT2;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                case "25":
                    switch( params[ 1 ] )
                    {
                        case "00":
                            _dst.scan.writeVeri = false;
                            break;
                        case "01":
                            _dst.scan.writeVeri = true;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                // Values outside 0 to 255 are logged and leave blockWriteSize unchanged, which
                // matches the range makeRfidSettings accepts.
                case "27":
                    try
                    {
                        int value = Integer.parseInt(params[1], 16);
                        if ((0 <= value) && (255 >= value))
                        {
                            _dst.scan.blockWriteSize = value;
                        }
                        else
                        {
                            LogUtil.i("splitRFIDParams", "not support params");
                        }
                    }
                    catch (NumberFormatException exception)
                    {
                        LogUtil.i("splitRFIDParams", "not support params");
                    }
                    break;
                case "80":
                    switch( params[ 1 ] )
                    {
                        case "00":
                            _dst.scan.powerSave = false;
                            break;
                        case "01":
                            _dst.scan.powerSave = true;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                case "82":
                    switch( params[ 1 ] )
                    {
                        case "01":
                            _dst.scan.polarization = RFIDScannerSettings.Scan.Polarization.V;
                            break;
                        case "02":
                            _dst.scan.polarization = RFIDScannerSettings.Scan.Polarization.H;
                            break;
                        case "03":
                            _dst.scan.polarization = RFIDScannerSettings.Scan.Polarization.Both;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                case "83":
                    try
                    {
                        // Short.parseShort with radix 16 accepts values up to 7FFF. A larger hex
                        // string throws and is logged like the out-of-range case.
                        short value = Short.parseShort(params[1], 16);
                        if ((0 <= value) && (255 >= value))
                        {
                            _dst.scan.linkProfile = value;
                        }
                        else
                        {
                            LogUtil.i("splitRFIDParams", "not support params");
                        }
                    }
                    catch (NumberFormatException exception)
                    {
                        LogUtil.i("splitRFIDParams", "not support params");
                    }
                    break;
                case "84":
                    switch( params[ 1 ] )
                    {
                        case "00":
                            _dst.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.DISABLE;
                            break;
                        case "01":
                            _dst.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE1;
                            break;
                        case "02":
                            _dst.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE2;
                            break;
                        default:
                            LogUtil.i("splitRFIDParams", "not support params");
                            break;
                    }
                    break;
                default://それ以外
                    //ここに来るのはおかしい。ただ双方向性なので一応作っておく
                    LogUtil.i("splitRFIDParams", "not support params");
                    break;
            }
        }
    }

    /**
     * シングルポイント制御の設定を行う。
     * エラーが発生した場合は例外が返ります。
     * 有効ならsetAutoLinkProfileEx( ON_MODE1 )、無効ならsetAutoLinkProfileEx( OFF )と同等。
     *
     * @param _enable 有効にするならtrue
     * @exception  例外が発生した場合に例外が返ります。
     * ErrorCode::InvalidStatus FWの状態が正しくない
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public void setAutoLinkProfile(boolean _enable) throws RFIDException
    {
        // true maps to ON_MODE1 and never to ON_MODE2; setAutoLinkProfileEx is the way to select
        // ON_MODE2.
        if( _enable ) {
            setAutoLinkProfileEx( CommConst.AutoLinkProfileType.ON_MODE1 );
        } else {
            setAutoLinkProfileEx(CommConst.AutoLinkProfileType.OFF);
        }
        return;
    }


    /**
     * シングルポイント制御の設定を行う。
     * @param _type 　モードを指定する
     * @exception  例外が発生した場合に例外が返ります。
     * ErrorCode::InvalidStatus FWの状態が正しくない
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public void setAutoLinkProfileEx( CommConst.AutoLinkProfileType _type ) throws RFIDException
    {
        // コマンド指定
        String Cmd = "RFUALPS,01#";

        // The mode goes in item 01 as 00, 01 or 02, so ON_MODE2 gives RFUALPS,01#02. A null _type
        // throws NullPointerException from the switch before anything is sent.
        switch( _type ) {
            case OFF:		// RFIDコマンド指定
                Cmd += "00";
                break;
            case ON_MODE1:		// RFIDコマンド指定
                Cmd += "01";
                break;
            case ON_MODE2:		// RFIDコマンド指定
                Cmd += "02";
                break;
        }

        // コマンド送信
        if( true != sdkCommon.sendCommand( Cmd ) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto	 responceDto = sdkCommon.getResponse("RFUALPS");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                result = ErrorCode.UNKNOWN;
            }

            throw new RFIDException(result);
        }
        return;
    }


    /**
     * シングルポイント制御の設定を取得する。
     * 例外が発生した場合は例外が返る。
     * this->getAutoLinkProfileEx !=OFF　と同等
     *
     * @return 現在の設定
     * ErrorCode::InvalidStatus FWの状態が正しくない
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public boolean getAutoLinkProfile() throws RFIDException
    {
        CommConst.AutoLinkProfileType mode = getAutoLinkProfileEx();

        boolean result;
        // Any mode other than OFF counts as enabled, ON_MODE1 and ON_MODE2 alike.
        if( CommConst.AutoLinkProfileType.OFF != mode ) {
            result = true;
        }else{
            result = false;
        }

        return  result;
    }


    /**
     * シングルポイント制御の設定を取得する。
     * 例外が発生した場合は例外が返る。
     *
     * @return current 現在の設定
     * ErrorCode::InvalidStatus FWの状態が正しくない
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public CommConst.AutoLinkProfileType getAutoLinkProfileEx() throws RFIDException
    {
        // Stays OFF when the reply has no item 01 or an unrecognised value, because the parser
        // overwrites it only on 00, 01 or 02.
        CommConst.AutoLinkProfileType result = CommConst.AutoLinkProfileType.OFF;

        // リクエスト指定
        String request = "RFUALPG,01";

        // リクエスト送信
        if( true != sdkCommon.sendCommand( request ) )
        {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // レスポンス受信
        ResponceDto	 responceDto = sdkCommon.getResponse("RFUALPG");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode error = errorInfo.getErrorCode();
        if( error != ErrorCode.NONE ) {
            if( 	error != ErrorCode.INVALID_STATUS
                    &&	error != ErrorCode.NOT_SUPPORT_COMMAND	) {
                error = ErrorCode.UNKNOWN;
            }

            throw new RFIDException(error);
        }

        // A throwaway settings object receives items 02 to 04 if the reply has them. Only the mode
        // is returned.
        RFIDScannerAutoLinkProfileSettings settings = new RFIDScannerAutoLinkProfileSettings();
        result = splitAutoLinkProfileParams(responceDto.responce, settings);
        
        return result;
    }


    /** AutoLinkProfileSettings取得時のパラメータをパースする
     * @param rcvString 受信文字列
     * @param _dest 取得データ保存先
     * @return AutoLinkProfileのモード
     */
    private CommConst.AutoLinkProfileType splitAutoLinkProfileParams(String rcvString, RFIDScannerAutoLinkProfileSettings _dest) throws RFIDException {
        // Uses the same field walk as splitRFIDParams. Item 01 sets the returned mode, and items
        // 02 to 04 are parsed as hex into _dest, so 02#00000003 gives sequence 3. Eight-digit
        // values above 7FFFFFFF do not fit Integer.parseInt. They and other parse failures are
        // caught and logged, leaving the field as it was.
        CommConst.AutoLinkProfileType type = CommConst.AutoLinkProfileType.OFF;
        // 文字列分離処理
        String[] split = rcvString.split(",");

        for(int i = 0; i < split.length; i++){
            if( split[i].indexOf("#") == -1) {//"#"が無いのは存在しないパラメータのはずなので飛ばす。
                continue;
            }

            String[] params = split[i].split("#");
            switch( params[ 0 ] )
            {
                case "01":
                {
                    switch( params[ 1 ] )
                    {
                        case "00":
                            type = CommConst.AutoLinkProfileType.OFF;
                            break;
                        case "01":
                            type = CommConst.AutoLinkProfileType.ON_MODE1;
                            break;
                        case "02":
                            type = CommConst.AutoLinkProfileType.ON_MODE2;
                            break;
                        default:
                            LogUtil.i("splitAutoLinkProfileParams", "not support params");
                            break;
                    }
                }
                break;
                case "02":
                {
                    try {
                        _dest.sequence = Integer.parseInt(params[1], 16);
                    } catch (Exception e) {
                        LogUtil.i("splitAutoLinkProfileParams", "not support params");
                    }
                }
                break;
                case "03":
                {
                    try {
                        _dest.minQ = Integer.parseInt( params[1], 16);
                    } catch (Exception e) {
                        LogUtil.i("splitAutoLinkProfileParams", "not support params");
                    }
                }
                break;
                case "04":
                {
                    try {
                        _dest.maxQ = Integer.parseInt(params[1], 16);
                    } catch (Exception e) {
                        LogUtil.i("splitAutoLinkProfileParams", "not support params");
                    }
                }
                break;
                default:
                {
                    //ここに来るのはおかしい。ただ双方向性なので一応作っておく
                    LogUtil.i("splitAutoLinkProfileParams", "not support params");
                }
                break;
            }
        }
        return type;
    }

    /**
     * AutoLinkProfileSettingsクラスのパラメータを設定する。
     * エラーが発生した場合は例外が返ります。
     *
     * @param _Settings 設定値
     * ErrorCode::InvalidCommand コマンド作成に失敗した場合
     * ErrorCode::InvalidStatus FWの状態が正しくない
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public void setAutoLinkProfileSettings( RFIDScannerAutoLinkProfileSettings _Settings ) throws RFIDException {
        // Null throws NullPointerException before anything is sent.
        Objects.requireNonNull(_Settings);

        // Writes items 02 to 04 as eight hex digits each and leaves item 01, the mode, untouched.
        // Sequence 1, minQ 2 and maxQ 15 give RFUALPS,02#00000001,03#00000002,04#0000000F.
        // Negative ints print as their 32-bit two's complement, so -1 gives FFFFFFFF.
        String Cmd = "RFUALPS";
        // コマンド指定
        Cmd +=  String.format(",02#%08X", _Settings.sequence);
        Cmd +=  String.format(",03#%08X", _Settings.minQ);
        Cmd +=  String.format(",04#%08X", _Settings.maxQ);

        // コマンド送信
        if( true != sdkCommon.sendCommand( Cmd ) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto	 responceDto = sdkCommon.getResponse("RFUALPS");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                result = ErrorCode.UNKNOWN;
            }

            throw new RFIDException(result);
        }
    }

    /**
     * AutoLinkProfileSettingsクラスのパラメータを得る。
     *
     * @return 設定値を取り込んだオブジェクト
     */
    public RFIDScannerAutoLinkProfileSettings getAutoLinkProfileSettings() throws RFIDException {
        // Asks only for items 02, 03 and 04, so the mode that splitAutoLinkProfileParams returns
        // is ignored here. Items missing from the reply keep the defaults of a new settings
        // object.
        RFIDScannerAutoLinkProfileSettings settings;
            // リクエスト指定
            String Cmd = "RFUALPG,02,03,04";

            // リクエスト送信
            if( true != sdkCommon.sendCommand( Cmd ) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // レスポンス受信
            ResponceDto responceDto = sdkCommon.getResponse("RFUALPG");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                    result = ErrorCode.UNKNOWN;
                }

                throw new RFIDException(result);
            }
            // レスポンス解析
            settings = new RFIDScannerAutoLinkProfileSettings();
            splitAutoLinkProfileParams( responceDto.responce, settings);
        return settings;
    }

    /// <summary>
    /// SeekしたDepotのカウントを取得する
    /// </summary>
    /// <param name="_position">Depotの番号</param>
    /// <returns>指定したDepotの件数</returns>
    public int getCount(int _position) throws RFIDException
    {
        // -1 is only an initial value. A normal return always carries the parsed count, and every
        // failure throws.
        int ret = -1;

        try {
            // Seeks to _position before asking for the count, so a negative position fails in seek
            // with INVALID_COMMAND.
            seek( _position );

            //コマンド送信
            if( true != sdkCommon.sendCommand("BATCH_GETCOUNT,00") ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            //コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse("BATCH_GETCOUNT");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode resError = errorInfo.getErrorCode();
            if( resError != ErrorCode.NONE ) {
                throw new RFIDException(resError);
            }

            // The count is the third comma-separated field, read as decimal, so a reply split into
            // BATCH_GETCOUNT, 00, 000042 gives 42. A missing or non-numeric field throws an
            // unchecked exception that bypasses the RFIDException handler below.
            String[] listStr = responceDto.responce.split(",");
            ret = Integer.parseInt( listStr[2]);
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            // COMMUNICATION_TIMEOUT is not in this list, so it surfaces as UNKNOWN.
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }

        return ret;
    }

    /**
     * BatchPullDataを実行する
     * @param _position 読み取り開始位置の起点
     * @exception RFIDException
     */
    public void pullData( int _position ) throws RFIDException {
        // Seeks, then sends BATCH_PULLDATA,00. This method checks only the acknowledgement and
        // returns nothing.
        try {
            seek( _position );

            // コマンド送信
            sdkCommon.sendCommand("BATCH_PULLDATA,00");
            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse("BATCH_PULLDATA");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                throw new RFIDException(result);
            }
        }
        catch (RFIDException e) {
            ErrorCode result = e.getErrorCode();
            if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                    &&	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.SCANNER_CHARGING
                    &&	result != ErrorCode.INVALID_COMMAND	) {
                throw new RFIDException( ErrorCode.UNKNOWN );
            }
            else {
                throw e;
            }
        }
    }

    /// <summary>
    /// RFIDのレスポンスをセットする
    /// </summary>
    /// <param name="response">セットするデータが格納されたクラス</param>
    public void setResponse( RFIDScannerResponse response ) throws RFIDException{
        // 送信コマンドの作成
        String strFormat = (RFIDScannerResponse.Format.BINARY == response.format) ? "RFURFS,00#00" : "RFURFS,00#01";
        // Every flag is always sent, 01 for true and 00 for false, in the fixed item order 00 to
        // 06 and then 08. With TEXT format and every flag true, the command is
        // RFURFS,00#01,01#01,02#01,03#01,04#01,05#01,06#01,08#01. Any format other than BINARY is
        // sent as 01.
        String strPc = ",01#" + boolToCommandString(response.pc);
        String strRssi = ",02#" + boolToCommandString(response.rssi);
        String strAntenna = ",03#" + boolToCommandString(response.antenna);
        String strPolarization = ",04#" + boolToCommandString(response.polarization);
        String strCh = ",05#" + boolToCommandString(response.ch);
        String strPhase = ",06#" + boolToCommandString(response.phase);
        String strAutolinkprofile = ",08#" + boolToCommandString(response.autolinkprofile);
        String Cmd = strFormat + strPc + strRssi + strAntenna + strPolarization + strCh + strPhase + strAutolinkprofile;

        // コマンド送信
        if( true != sdkCommon.sendCommand( Cmd ) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto	 responceDto = sdkCommon.getResponse("RFURFS");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.INVALID_COMMAND
                    &&	result != ErrorCode.COMMUNICATION_TIMEOUT
                    ) {
                result = ErrorCode.UNKNOWN;
            }
            // エラーの報告
            throw new RFIDException(result);
        }

        // 設定を保持
        saveResponseParams(response);
    }

    /** 渡されたRFIDScannerResponseの値を、設定状態として保持させる
     * @param response 設定状態
     */
    private void saveResponseParams(RFIDScannerResponse response)
    {
        // Called only after the scanner accepts RFURFS, or after getResponse parses a reply, so a
        // failed set leaves the cached flags as they were. The format and responseIndex are not
        // cached here.
        responsePc               = (response.pc);
        responseRssi             = (response.rssi);
        responseAntenna          = (response.antenna);
        responsePolarization     = (response.polarization);
        responseCh               = (response.ch);
        responsePhase            = (response.phase);
        responseAutoLinkProfile  = (response.autolinkprofile);
        return;
    }

    /** booleanの値をスキャナに渡すようなコマンド文字列に変換する
     * @param value 変換するbool値
     * @return 変換後の文字列
     */
    private String boolToCommandString(boolean value)
    {
        return ((true == value) ? "01" : "00");
    }

    /// <summary>
    /// RFIDのレスポンスを取得する
    /// </summary>
    /// <returns>RFIDのレスポンスフラグ</returns>
    public RFIDScannerResponse getResponse() throws RFIDException{
        // Asks for the same items setResponse writes. The reply fills a fresh RFIDScannerResponse,
        // so any item the scanner omits keeps that class's default.
        String Cmd = "RFURFG,00,01,02,03,04,05,06,08";

        // クエリ送信
        if( true != sdkCommon.sendCommand( Cmd ) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("RFURFG");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                    &&	result != ErrorCode.COMMUNICATION_TIMEOUT
                    ) {
                result = ErrorCode.UNKNOWN;
            }
            // エラーの報告
            throw new RFIDException(result);
        }

        // フォーマット作成
        RFIDScannerResponse ret = new RFIDScannerResponse();
        splitResponseFormatParams( responceDto.responce, ret );

        // The cached flags then follow what the scanner reports rather than what was last set
        // locally.
        saveResponseParams(ret);

        return ret;
    }

    /**
     * RFIDsetResponse結果レスポンスを分割する。（SUB）
     * @param rcvString 分割したい文字列
     * @param _dst 取得情報を保持したクラス
     */
    private void splitResponseFormatParams(String rcvString, RFIDScannerResponse _dst) throws RFIDException {
        String[] params;
        String[] split = rcvString.split(",");

        // Each field containing '#' is item#value, and only 00 and 01 are understood as values;
        // anything else is logged at debug level and leaves the field unchanged. Fields without
        // '#', such as the leading command name, are logged and skipped.
        for(int i = 0; i < split.length; i++){
            if( split[i].contains("#") ) {
                params= split[i].split("#");
                switch( params[ 0 ] )
                {
                    case "00"://フォーマット
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.format = RFIDScannerResponse.Format.BINARY;
                                break;
                            case "01":
                                _dst.format = RFIDScannerResponse.Format.TEXT;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support response format params");
                                break;
                        }
                    }
                    break;
                    case "01"://PC
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.pc = false;
                                break;
                            case "01":
                                _dst.pc = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support pc params");
                                break;
                        }
                    }
                    break;
                    case "02"://Rssi
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.rssi = false;
                                break;
                            case "01":
                                _dst.rssi = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support rssi params");
                                break;
                        }
                    }
                    break;
                    case "03"://Antenna
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.antenna = false;
                                break;
                            case "01":
                                _dst.antenna = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support antenna params");
                                break;
                        }
                    }
                    break;
                    case "04"://Polarization
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.polarization = false;
                                break;
                            case "01":
                                _dst.polarization = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support polarization params");
                                break;
                        }
                    }
                    break;
                    case "05"://Ch
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.ch = false;
                                break;
                            case "01":
                                _dst.ch = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support ch params");
                                break;
                        }
                    }
                    break;
                    case "06"://Phase
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.phase = false;
                                break;
                            case "01":
                                _dst.phase = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "not support phase params");
                                break;
                        }
                    }
                    break;
                    case "08"://AutoLinkProfile
                    {
                        switch( params[ 1 ] )
                        {
                            case "00":
                                _dst.autolinkprofile = false;
                                break;
                            case "01":
                                _dst.autolinkprofile = true;
                                break;
                            default:
                                LogUtil.d("splitResponse", "splitResponse not support autolinkprofile params");
                                break;
                        }
                    }
                    break;
                    default://これはおかしい
                        //ここに来るのはおかしい。ただ双方向性なので一応作っておく
                        LogUtil.d("splitResponse", "not support param");
                        break;
                }
            }else {//"#"が無いのはRFIDレスポンスのパラメータではない
                LogUtil.d("splitResponse", "not RFID response params");
                continue;
            }
        }
    }

    /**
     * ダブルリーディング制御用バッファーをクリアする。
     *
     * @exception RFIDException 例外が発生した場合に例外が返ります。
     *
     * ErrorCode::InvalidStatus 不正なタイミングで呼ばれた
     * ErrorCode::NotSupportCommand サポートされていないコマンド
     */
    public void clearDoubleReadingBuffer() throws RFIDException {
        // クエリ送信
        if( true != sdkCommon.sendCommand("RFUC") ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // コマンド受信
        ResponceDto	 responceDto = sdkCommon.getResponse("RFUC");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        // RFUC is sent without entering scan mode first. Reply errors other than INVALID_STATUS
        // and NOT_SUPPORT_COMMAND become UNKNOWN.
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            if( 	result != ErrorCode.INVALID_STATUS
                    &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                result = ErrorCode.UNKNOWN;
            }

            // エラーの報告
            throw new RFIDException(result);
        }
        return;
    }

    /**
     * RFIDスキャンを行うモードに設定する。（sub）
     * @exception RFIDException
     */
    protected void setRFIDScanMode() throws RFIDException {
        // コマンド送信
        if( true != sdkCommon.sendCommand("CMU") ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        // Every tag operation, setFilter and clearFilter start here. Reply errors are thrown with
        // their original code, and the calling method decides which codes survive.
        ResponceDto responceDto = sdkCommon.getResponse("CMU");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            // エラーの報告
            throw new RFIDException(result);
        }


    }

    /** リザルト待ちで受け取り処理を行うまでスリープさせる。
     * @param _timeoutMs 待ち時間
     * @exception RFIDException タイムアウトまたはタグのエラー
     */
    protected void getTagCommResult( long _timeoutMs ) throws RFIDException{
        // エラー格納
        ErrorCode result = ErrorCode.NONE;

        // sleepする間隔(ミリ秒)
        long sleepInterval = _timeoutMs / 10;

        // sleepするのは最大1000ミリ秒
        if( sleepInterval > 1000 )
            sleepInterval = 1000;

        // 経過時間が進まず待ち続けることのないよう最小1ミリ秒とする
        if( sleepInterval < 1 )
            sleepInterval = 1;

        // 実行結果が返却されるか、経過時間がタイムアウトに達するまでスリープ
        long i = 0;
        // Polls at a tenth of the timeout, clamped to 1 to 1000 ms. A 3000 ms timeout polls every
        // 300 ms up to ten times, 50000 ms polls every 1000 ms up to fifty times, and 5 ms polls
        // every millisecond. A result can be noticed up to one interval late. A timeout of zero or
        // less skips the loop, so a result not already present counts as a timeout.
        while( (i < _timeoutMs) && (getTagResponse == null) ) {
            try{
                Thread.sleep( sleepInterval );
                i += sleepInterval;
            }
            catch(Exception e)
            {
                LogUtil.e( "Thread.sleep", e.getMessage() );
                // An interrupt cancels the wait, which ends as a timeout; the flag stays set for
                // the caller.
                Thread.currentThread().interrupt();
                break;
            }
        }

        // A missing result maps to SCANNER_WRITE_LOCK_KILL_TIMEOUT. A delivered NONE returns
        // normally, and any other delivered code is thrown as is for the caller's filter to judge.
        if( getTagResponse == null ) {
            result = ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT;
        }
        else {
            result = getTagResponse;
        }

        // エラーがあれば例外を投げる
        if( false == result.equals( ErrorCode.NONE ) ) {
            throw new RFIDException( result );
        }
    }


    /**
     * 任意のSeek後に実行したい場合
     * @param _position Depot内の位置を指定
     * @exception RFIDException
     */
    private void seek( int _position ) throws RFIDException {
        //コマンド作成
        if( _position < 0 ) {
            throw new RFIDException( ErrorCode.INVALID_COMMAND );
        }
        // The position is written as at least six decimal digits, so 42 gives
        // BATCH_SEEK,00,000042. Positions above 999999 print with more digits.
        String Cmd = "BATCH_SEEK,00,"+ String.format("%06d", _position);

        //コマンド送信
        if( true != sdkCommon.sendCommand( Cmd ) ) {
            throw new RFIDException(ErrorCode.INVALID_STATUS);
        }

        //コマンド受信
        ResponceDto responceDto = sdkCommon.getResponse("BATCH_SEEK");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode resError = errorInfo.getErrorCode();
        if( resError != ErrorCode.NONE ) {
            throw new RFIDException(resError);
        }
    }

    /**
     * Depotをクリアする
     * @exception RFIDException
     */
    private void clearBatch() throws RFIDException {
        // インベントリを実行する前にBATCHをクリアする
        sdkCommon.sendCommand("BATCH_SEEK,00");
        // Waits for the same BATCH_SEEK reply name that seek uses, and throws reply errors with
        // their original code for the caller to filter.
        ResponceDto responceDto = sdkCommon.getResponse("BATCH_SEEK");

        // 根本的な問題がないかを検査
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
        ErrorCode result = errorInfo.getErrorCode();
        if( result != ErrorCode.NONE ) {
            throw new RFIDException(result);
        }
    }


    /** EPD関数群
     */
    public class EPD
    {
        /**
         * Tag used for the debug log line each panel method writes first.
         */
        private static final String TAG = "DensoScannerSDK.RFID.EPD";
        /**
         * This transport reference is separate from the outer sdkCommon. It must be assigned
         * before any panel method runs, since each one dereferences it.
         */
        public SDKCommon sdkCommon;// 設定
        /**
         * Used only by writeEpaper, for scan mode, the result wait and closeSub.
         */
        public RFIDScanner rfidScanner;// 設定

        /** 作業パネル（仮想パネル）を作成する
         * @param _width 作業パネルの横幅
         * @param _height 作業パネルの高さ
         * @param _color 作業パネルの初期化色
         * @exception RFIDException
         */
        public void createWorkPanel(int _width, int _height, RFIDColor _color) throws RFIDException
        {
            LogUtil.d(TAG, "createWorkPanel");

            boolean flag = true;
            String Cmd = "";

            // コマンドの作成
            // RFIDコマンド指定
            Cmd = "RFUPNLC";
            // Width and height go out as four decimal digits, not hex, so a 200 by 96 black panel
            // gives RFUPNLC,01,0200,0096. Here WHITE is 00 and BLACK is 01, unlike editWorkPanel,
            // where 00 means NONE.
            switch (_color)
            {
                case WHITE:
                    Cmd += ",00";
                    flag = true;
                    break;
                case BLACK:
                    Cmd += ",01";
                    flag = true;
                    break;
                default:
                    flag = false;
                    break;
            }
            Cmd += String.format(",%04d", _width);
            Cmd += String.format(",%04d", _height);

            // An unsupported colour, NONE included, is reported only after the sizes are
            // formatted, and still before anything is sent.
            if( true != flag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // コマンド送信
            if( true != sdkCommon.sendCommand(Cmd) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse("RFUPNLC");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                    result = ErrorCode.UNKNOWN;
                }

                throw new RFIDException(result);
            }
        }

        /** 作業パネルを編集する
         * @param _x 描画領域のX座標（0以上）
         * @param _y 描画領域のY座標（0以上）
         * @param _width 描画領域の横幅
         * @param _height 描画領域の高さ
         * @param _color 描画する色
         * @param _bitmap 描画ビットマップデータ
         * @exception RFIDException
         */
        public void editWorkPanel(int _x, int _y, int _width, int _height, RFIDColor _color, byte[] _bitmap) throws RFIDException
        {
            LogUtil.d(TAG, "EditWorkPanel");

            boolean flag = true;
            String Cmd = "";

            // コマンドの作成
            // RFIDコマンド指定
            Cmd = "RFUPNLI";
            switch (_color)
            {
                case NONE:		// RFIDコマンド指定
                    Cmd += ",00";
                    flag = true;
                    break;
                case WHITE:		// RFIDコマンド指定
                    Cmd += ",01";
                    flag = true;
                    break;
                case BLACK:		// RFIDコマンド指定
                    Cmd += ",02";
                    flag = true;
                    break;
                default:
                    flag = false;
                    break;
            }

            // x and y must be zero or more. Width and height are formatted without a check.
            if( true == flag ) {
                if( 0 > _x ) {
                    flag = false;
                }

                if( 0 > _y ) {
                    flag = false;
                }
            }

            if( true != flag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // For x 10, y 20, width 100 and height 50 in BLACK, the text part is
            // RFUPNLI,02,0010,0020,0100,0050, and the bitmap bytes follow the trailing comma
            // unchanged.
            Cmd += String.format(",%04d", _x);
            Cmd += String.format(",%04d", _y);
            Cmd += String.format(",%04d", _width);
            Cmd += String.format(",%04d", _height);

            Cmd += ",";

            byte[] outStr = null;
            // The text header and the binary bitmap are joined into one byte array and handed to
            // sendBinaryCommandWithCrc as a single command. A null bitmap throws
            // NullPointerException from write.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(Cmd.getBytes(Charset.forName("UTF-8")));
                bos.write(_bitmap);
                outStr = bos.toByteArray();
            } catch (IOException e) {
                flag = false;
            }

            if( true != flag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // コマンド送信
            if( true != sdkCommon.sendBinaryCommandWithCrc(outStr) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto	responceDto = sdkCommon.getResponse("RFUPNLI");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                    result = ErrorCode.UNKNOWN;
                }

                throw new RFIDException(result);
            }
        }

        /** 作業パネルをe-PaperUnitのフラッシュロムに保存する
         * @param _number 保存対象のe-PaperUnitのフラッシュロムのパネル番号
         * @exception RFIDException
         */
        public void savePanel(int _number) throws RFIDException
        {
            LogUtil.d(TAG, "SavePanel");

            // コマンドの作成
            String Cmd = "RFUPNLS";
            // The panel number is two decimal digits, so 3 gives RFUPNLS,03; it is not range
            // checked here. EXECUTE passes through as well, unlike loadPanel.
            Cmd += String.format(",%02d", _number);

            // コマンド送信
            if( true != sdkCommon.sendCommand(Cmd) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto	responceDto = sdkCommon.getResponse("RFUPNLS");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                        && 	result != ErrorCode.EXECUTE)
                {
                    result = ErrorCode.UNKNOWN;
                }
                throw new RFIDException(result);
            }
        }

        /** e-PaperUnitのフラッシュロムのデータを作業パネルにコピーする
         * @param _number 保存対象のe-PaperUnitのフラッシュロムのパネル番号
         * @exception RFIDException
         */
        public void loadPanel(int _number) throws RFIDException
        {
            LogUtil.d(TAG, "LoadPanel");

            // コマンドの作成
            String Cmd = "RFUPNLL";
            // Mirrors savePanel with RFUPNLL. EXECUTE is not in this list, so it becomes UNKNOWN.
            Cmd += String.format(",%02d", _number);

            // コマンド送信
            if( true != sdkCommon.sendCommand(Cmd) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto	responceDto = sdkCommon.getResponse("RFUPNLL");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                    result = ErrorCode.UNKNOWN;
                }
                throw new RFIDException(result);
            }

        }

        /** 作業パネルに指定した画像データを読み込む
         * @param _number 保存対象のe-PaperUnitのフラッシュロムのパネル番号
         * @param _width 画像の横幅
         * @param _height 画像の高さ
         * @param _bitmap 作業パネルにダウンロードしたいデータ
         * @exception RFIDException
         */
        public void downloadPanel(int _number, int _width, int _height, byte[] _bitmap) throws RFIDException
        {
            LogUtil.d(TAG, "DownloadPanel");

            // flag starts false and turns true only once the payload has been joined, so a failure
            // while joining is reported as INVALID_COMMAND.
            boolean flag = false;
            String Cmd = "";
            byte[] outStr = null;

            // コマンドの作成
            Cmd = "RFUPNLD";
            // Number, width and height are decimal, so panel 1 at 200 by 96 gives
            // RFUPNLD,01,0200,0096, followed by the bitmap bytes.
            Cmd += String.format(",%02d", _number);
            Cmd += String.format(",%04d", _width);
            Cmd += String.format(",%04d", _height);

            Cmd += ",";

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(Cmd.getBytes(Charset.forName("UTF-8")));
                bos.write(_bitmap);
                outStr = bos.toByteArray();
                flag = true;
            } catch (IOException e) {
                flag = false;
            }

            if( true != flag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            // コマンド送信
            if( true != sdkCommon.sendBinaryCommandWithCrc(outStr) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto	responceDto = sdkCommon.getResponse("RFUPNLD");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                        && 	result != ErrorCode.EXECUTE)
                {
                    result = ErrorCode.UNKNOWN;
                }
                throw new RFIDException(result);
            }
        }


        /** e-PaperUnitのフラッシュロムにある画像を取得する
         * @param _number 保存対象のe-PaperUnitのフラッシュロムのパネル番号
         * @return EPDのbitmap
         * @exception RFIDException
         */
        public EPDBitmap uploadPanel(int _number) throws RFIDException
        {
            LogUtil.d(TAG, "UploadPanel");

            boolean flag = true;
            String Cmd = "";

            // コマンドの作成
            Cmd = "RFUPNLU";
            // Only a negative number is refused. The reply's text fields and its raw
            // responseBinary are both handed to splitEPDBitmapResponse.
            if( 0 > _number ) {
                flag = false;
            }

            if( true != flag ) {
                // 指定ミスの場合
                // エラーを返却する
                throw new RFIDException(ErrorCode.INVALID_COMMAND);
            }

            Cmd += String.format(",%02d", _number);

            // コマンド送信
            if( true != sdkCommon.sendCommand(Cmd) ) {
                throw new RFIDException(ErrorCode.INVALID_STATUS);
            }

            // コマンド受信
            ResponceDto responceDto = sdkCommon.getResponse("RFUPNLU");

            // 根本的な問題がないかを検査
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
            ErrorCode result = errorInfo.getErrorCode();
            if( result != ErrorCode.NONE ) {
                if( 	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND	) {
                    result = ErrorCode.UNKNOWN;
                }
                throw new RFIDException(result);
            }

            return splitEPDBitmapResponse(responceDto.responce, responceDto.responseBinary);

        }


        /** レスポンスからEPDのビットマップ情報を取り出す
         * @param rcvStr レスポンス文字列
         * @param rcvBinaryData レスポンスのバイナリデータ
         * @return EPDのbitmapに情報を保持したクラス
         * @exception RFIDException
         */
        private EPDBitmap splitEPDBitmapResponse(String rcvStr, byte[] rcvBinaryData) throws RFIDException
        {
            EPDBitmap responceEPD = new EPDBitmap();
            // 文字列分離処理
            String[] split = rcvStr.split(",");
            boolean bComp = true;
            try
            {
                // Width and height are the third and fourth comma fields, read as decimal, so a
                // reply split into RFUPNLU, 01, 0200, 0096 gives 200 by 96.
                responceEPD.width = Integer.parseInt(split[2]);
                responceEPD.height = Integer.parseInt(split[3]);

                String strRcvBinaryData = new String(rcvBinaryData, Charset.forName("UTF-8"));

                // The binary reply is decoded only to locate the fourth comma. The char index
                // matches the byte offset as long as everything before that comma is single-byte
                // text. The pixel bytes are then copied from the undecoded array, starting just
                // after that comma.
                int nPos = 0;
                // 4つ目の","の次までを読み飛ばす
                for (int i = 0; i < 4; ++i)
                {
                    String byteString = ",";
                    nPos = strRcvBinaryData.indexOf(byteString, nPos);
                    nPos += byteString.length();
                }

                // bitmapデータ本体
                responceEPD.data = Arrays.copyOfRange(rcvBinaryData, nPos, rcvBinaryData.length);
            }

            catch (Exception e)
            {
                // Any exception while parsing, including a missing field or a null binary array,
                // is reported as INVALID_RESPONSE.
                bComp = false;
            }

            if (!bComp)
            {
                throw new RFIDException(ErrorCode.INVALID_RESPONSE);
            }

            return responceEPD;

        }

        /** e-PaperUnitに書き込む
         * @param _number 書き込み対象のUnitのﾌﾗｯｼｭﾛﾑ番号
         * @param _accessPassword 対象RFIDのアクセスパスワード
         * @param _selectData RFIDのUIIデータ
         * @param _timeoutMs タイムアウト(ms)
         * @exception RFIDException
         */
        public void writeEpaper(int _number, byte[] _accessPassword, byte[] _selectData, long _timeoutMs) throws RFIDException
        {
            LogUtil.d(TAG, "WriteEpaper");
            // A negative timeout is rejected before scan mode or the result reset. Zero is
            // allowed, but it leaves getTagCommResult no time to wait.
            if( (0 > _timeoutMs) )
                throw new RFIDException( ErrorCode.INVALID_COMMAND );

            // Reset on rfidScanner, whose getTagCommResult does the waiting below.
            rfidScanner.getTagResponse = null;

            try {
                rfidScanner.setRFIDScanMode();

                // The command name is RFUEPU whether or not a UII is given. The number is two
                // decimal digits, so panel 2 with a zero password and no UII gives
                // RFUEPU,02,00000000.
                String Cmd = "";

                // RFIDコマンド指定
                Cmd = "RFUEPU";

                // フラッシュロム番号を指定
                Cmd += "," + String.format("%02d", _number);

                Cmd += ",";
                for(int i = 0;i < _accessPassword.length;i++){
                    Cmd += String.format("%02X", _accessPassword[i]);
                }

                // versionUを使用する場合、UIIデータ指定
                if( _selectData.length > 0 ) {
                    Cmd += ",";
                    for(int i = 0;i < _selectData.length;i++){
                        Cmd += String.format("%02X", _selectData[i]);
                    }
                }

                // コマンド送信
                sdkCommon.sendCommand(Cmd);

                // コマンド受信
                ResponceDto responceDto = sdkCommon.getResponse("RFUEPU");

                // 根本的な問題がないかを検査
                ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo( responceDto );
                ErrorCode result = errorInfo.getErrorCode();
                if( result != ErrorCode.NONE ) {
                    throw new RFIDException(result);
                }

                rfidScanner.getTagCommResult( _timeoutMs );
            }
            catch (RFIDException e) {
                ErrorCode result = e.getErrorCode();
                // This list adds the temperature and e-paper errors to the writeOneTag list.
                if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                        &&	result != ErrorCode.SCANNER_CHARGING
                        &&	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        &&	result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        &&	result != ErrorCode.SCANNER_TRIGGER_MODE
                        &&	result != ErrorCode.SCANNER_TEMP_ERROR
                        &&  result != ErrorCode.SCANNER_EPD_LOST
                        &&  result != ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        &&  result != ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT )
                {
                    throw new RFIDException( ErrorCode.UNKNOWN );
                }
                else {
                    throw e;
                }
            }
            finally {
                rfidScanner.closeSub();
            }
        }
    }

    /**
     * Listens for both trigger keys and RFID data. It is the data delegate only while a status or
     * light-off scan runs, and a key listener only between startLightOnByTrigger and
     * stopLightOnByTrigger.
     */
    public class NavigationTag implements ScannerKeyStatusListener, RFIDDataDelegate
    {
        private static final String TAG = "DensoScannerSDK.RFID.NavigationTag";
        /**
         * These three references must be assigned before use, since every public method
         * dereferences them.
         */
        public SDKCommon sdkCommon;		// 設定
        public RFIDScanner rfidScanner;	// 設定
        public CommScanner commScanner; // 設定

        /**
         * UII the trigger worker writes to. startLightOnByTrigger sets it only when no worker is
         * running, so calling it again while running does not change it.
         */
        private byte[] mLightOnTriggerUii = null;
        private byte[] mLightOnTriggerPwd = new byte[]{0, 0, 0, 0};
        /**
         * Set by startLightOnByTrigger and cleared only by the worker thread as it exits;
         * stopLightOnByTrigger waits for that.
         */
        private volatile boolean mLightOnTriggerRunning = false; 	// トリガーで点灯モード中かどうか
        private volatile boolean mLightOnTriggerAbort = false;		// トリガー点灯モード解除
        /**
         * Trigger events, 1 for press and 0 for release, added from onScannerKeyStatusChanged and
         * consumed by the worker thread. The concurrent queue lets both sides work without locks.
         */
        private Queue<Integer> mLightOnTriggerQueue = new ConcurrentLinkedQueue<Integer>();
        /**
         * Tags seen in the current scan, keyed by UII hex without its first four characters. It is
         * filled by onRFIDDataReceived and read by the method that started the scan, so both sides
         * touch a ConcurrentHashMap.
         */
        private Map<String, TagStatus> mProcessedTags = new ConcurrentHashMap<String, TagStatus>();
        /**
         * Milliseconds each scan reads tags for. It is also the upper bound for the single-tag
         * wait.
         */
        private int searchTime = 3000;

        /**
         * Writes the on value with an all-zero access password, using the given UII as the
         * selection for the write.
         */
        public void lightOn(byte[] tagUII) throws RFIDException
        {
            LogUtil.d(TAG, "lightOn");
            lightOnOff(tagUII, new byte[]{0, 0, 0, 0}, 1);
        }

        /**
         * This overload always throws NOT_SUPPORT_COMMAND, and battery is ignored.
         */
        public void lightOn(byte[] tagUII, int battery) throws RFIDException
        {
            LogUtil.d(TAG, "lightOn");
            throw new RFIDException( ErrorCode.NOT_SUPPORT_COMMAND );
        }

        public void lightOff(byte[] tagUII) throws RFIDException
        {
            LogUtil.d(TAG, "lightOff");
            lightOnOff(tagUII, new byte[]{0, 0, 0, 0}, 0);
        }

        public String[] lightOffAll() throws RFIDException
        {
            LogUtil.d(TAG, "lightOffAll");

            // The current settings are read first so that finally can restore the trigger mode. If
            // this read fails, the method throws before the delegate is swapped.
            RFIDScannerSettings curSettings = rfidScanner.getSettings();		// 現在の設定を読み込む
            RFIDScannerSettings.Scan.TriggerMode curTriggerMode = curSettings.scan.triggerMode;	// 前の設定を保持
            ErrorCode result = ErrorCode.NONE;

            // 処理済リストを初期化
            mProcessedTags.clear();

            // 一時的にデリゲートを入れ替える
            RFIDDataDelegate rfidDataDelegateBack;
            // Swaps this object in as the data delegate under the shared lock. finally puts the
            // saved delegate back whatever happens.
            synchronized( sdkCommon.rfidDataDelegateLock ) {
                rfidDataDelegateBack = sdkCommon.rfidDataDelegate;
                sdkCommon.rfidDataDelegate = this;
            }

            // Runs an inventory in the current trigger mode for searchTime ms while
            // onRFIDDataReceived collects navigation tags, then stops it. It then switches to
            // CONTINUOUS2 and writes the off value to each collected tag. An interrupt during the
            // sleep is printed, and the scan just ends early.
            try {
                // スキャンモードに移行
                rfidScanner.setRFIDScanMode();

                // 現在のトリガーモードでインベントリ
                rfidScanner.openInventory();

                // 一定時間タグを読み取る
                try {
                    Thread.sleep(searchTime);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                rfidScanner.close();

                // タグにコマンドを送信するためにトリガーモード変更
                curSettings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;
                rfidScanner.setSettings(curSettings);

                // 消灯
                for (TagStatus status : mProcessedTags.values()) {
                    // Each lightOnOff enters and leaves scan mode on its own and waits up to 3000
                    // ms for the tag result. The first failing tag stops the loop.
                    lightOnOff(status.uii, new byte[]{0, 0, 0, 0}, 0);
                }
                result = ErrorCode.NONE;
            }
            catch ( RFIDException e ) {
                result = e.getErrorCode();
                if( 	result != ErrorCode.COMMUNICATION_TIMEOUT
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                        &&	result != ErrorCode.SCANNER_CHARGING
                        &&	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        &&	result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        &&	result != ErrorCode.SCANNER_TRIGGER_MODE
                        &&	result != ErrorCode.SCANNER_TEMP_ERROR
                        &&  result != ErrorCode.SCANNER_EPD_LOST
                        &&  result != ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        &&  result != ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT) {
                    result = ErrorCode.UNKNOWN;
                }
            }
            finally {
                // スキャンモード終了前に元のトリガーモードに設定を戻しておく
                if( curSettings != null ) {
                    // The saved trigger mode is restored even after a failure, and if restoring
                    // fails, its error replaces the earlier result. closeSub runs next and can
                    // throw before the result check; then its exception is what the caller sees.
                    curSettings.scan.triggerMode = curTriggerMode;
                    try {
                        rfidScanner.setSettings(curSettings);
                    } catch (RFIDException e) {
                        result = e.getErrorCode();
                    }
                }

                // オブザーバーを取り替え
                synchronized( sdkCommon.rfidDataDelegateLock ) {
                    sdkCommon.rfidDataDelegate = rfidDataDelegateBack;
                }

                // スキャンモード終了
                rfidScanner.closeSub();

                // エラー結果を返す
                if( result != ErrorCode.NONE ) {
                    throw new RFIDException( result );
                }
            }

            // Returns the collected UII strings, or null rather than an empty array when no tag
            // answered.
            List<String> uii_array = new ArrayList<String>();
            if (mProcessedTags.size() != 0) {
                uii_array.addAll(mProcessedTags.keySet());
            }

            String[] ret = null;
            if (uii_array.size() != 0)
                ret = uii_array.toArray(new String[uii_array.size()]);
            return ret;
        }

        public TagStatus getTagStatus(byte[] tagUii) throws RFIDException
        {
            LogUtil.d(TAG, "getTagStatus");

            // Uses an all-zero access password and returns only the first status, or null when no
            // tag matched.
            TagStatus[] result = getTagStatus(tagUii, new byte[]{0, 0, 0, 0});
            TagStatus ret = null;
            if( result != null && result.length != 0) {
                ret = result[0];
            }

            return ret;
        }

        public TagStatus[] getTagStatusAll() throws RFIDException
        {
            LogUtil.d(TAG, "getTagStatusAll");

            // A null UII makes the scan read every tag in range for the full searchTime.
            return getTagStatus(null, new byte[]{0, 0, 0, 0});
        }

        private TagStatus[] getTagStatus(byte[] tagUii, byte[] accPwd) throws RFIDException
        {
            RFIDDataDelegate rfidDataDelegateBack;

            // 処理済リストを初期化
            mProcessedTags.clear();

            // 一時的にデリゲートを入れ替える
            synchronized( sdkCommon.rfidDataDelegateLock ) {
                rfidDataDelegateBack = sdkCommon.rfidDataDelegate;
                sdkCommon.rfidDataDelegate = this;
            }

            try {
                // スキャンモードに移行
                rfidScanner.setRFIDScanMode();

                // TAGのステータス読み込み
                if( null == tagUii ) {
                    // Asks for size 26 from USER at offset 0x200. onRFIDDataReceived decodes
                    // battery and light only when the returned data is exactly 26 bytes long.
                    rfidScanner.openRead(RFIDScannerSettings.RFIDBank.USER, (short) 0x200, (short) 26, accPwd);
                }
                else {
                    rfidScanner.openRead(RFIDScannerSettings.RFIDBank.USER, (short) 0x200, (short) 26, accPwd, tagUii);
                }

                // タイムアウトを計算
                if (tagUii != null) {
                    // 反応したタグが見つかるまでタイムアウトチェック
                    int loop = searchTime / 10;
                    // With a UII, polls every 10 ms for up to searchTime/10+1 rounds, which is 301
                    // for 3000 ms, and stops as soon as any tag is recorded.
                    for( int i = loop; i >= 0 && mProcessedTags.size() == 0; --i ) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // 一定時間全てのTagを読み取る
                    try {
                        Thread.sleep(searchTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // close sends RFUS here, and closeSub sends it again in finally, so both run on
                // success.
                rfidScanner.close();
            }
            catch ( RFIDException e ) {
                ErrorCode result = e.getErrorCode();
                if(result != ErrorCode.COMMUNICATION_TIMEOUT
                        &&	result != ErrorCode.INVALID_STATUS
                        &&	result != ErrorCode.NOT_SUPPORT_COMMAND
                        &&	result != ErrorCode.SCANNER_CHARGING
                        &&	result != ErrorCode.INVALID_COMMAND
                        &&	result != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        &&	result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        &&	result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        &&	result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        &&	result != ErrorCode.SCANNER_TRIGGER_MODE
                        &&	result != ErrorCode.SCANNER_TEMP_ERROR
                        &&  result != ErrorCode.SCANNER_EPD_LOST
                        &&  result != ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        &&  result != ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT) {
                    result = ErrorCode.UNKNOWN;
                }

                throw new RFIDException( result );
            }
            finally {
                // オブザーバーを取り替え
                synchronized( sdkCommon.rfidDataDelegateLock ) {
                    sdkCommon.rfidDataDelegate = rfidDataDelegateBack;
                }

                // スキャンモード終了
                rfidScanner.closeSub();
            }

            // null, not an empty array, when no navigation tag answered.
            TagStatus[] list = null;
            if( mProcessedTags.size() == 0 ) {
                list = null;
            }
            else {
                list = mProcessedTags.values().toArray( new TagStatus[mProcessedTags.size()] );
            }

            return list;

        }

        private void lightOnOff(byte[] tagUII, byte[] password, int onOff) throws RFIDException {
            try {
                rfidScanner.setRFIDScanMode();

                // Two bytes are written to USER at 0x218: {0,2} for on and {0,0} for off, so any
                // non-zero onOff means on. writeOneTag already enters and closes scan mode, so
                // this method's own CMU and RFUS wrap an inner pair.
                byte[] data = new byte[2];
                data[0] = 0;
                if (0 != onOff) {
                    data[1] = 2;
                } else {
                    data[1] = 0;
                }

                rfidScanner.writeOneTag(RFIDScannerSettings.RFIDBank.USER, (short) 0x218, (short) 2, password, data, tagUII, 3000);
            } catch (RFIDException e) {
                ErrorCode result = e.getErrorCode();
                if (result != ErrorCode.COMMUNICATION_TIMEOUT
                        && result != ErrorCode.INVALID_STATUS
                        && result != ErrorCode.NOT_SUPPORT_COMMAND
                        && result != ErrorCode.SCANNER_CHARGING
                        && result != ErrorCode.INVALID_COMMAND
                        && result != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY
                        && result != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY
                        && result != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY
                        && result != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT
                        && result != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN
                        && result != ErrorCode.SCANNER_TRIGGER_MODE
                        && result != ErrorCode.SCANNER_TEMP_ERROR
                        && result != ErrorCode.SCANNER_EPD_LOST
                        && result != ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT
                        && result != ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT) {
                    result = ErrorCode.UNKNOWN;
                    throw new RFIDException(result);
                } else {
                    throw e;
                }
            } finally {
                rfidScanner.closeSub();
            }
        }

        /** トリガーを引いている間だけ対象タグを点灯させる
         * @param tagUII UII
         * @exception RFIDException
         */
        public void startLightOnByTrigger( byte[] tagUII ) throws RFIDException {
            LogUtil.d(TAG, "startLightOnByTrigger");

            // Ignored while a worker is already running, so a second call neither changes the UII
            // nor adds a listener. The listener is registered and both flags are set before the
            // thread starts, so the worker's first loop check sees abort as false.
            if( false == mLightOnTriggerRunning ) {
                mLightOnTriggerUii = tagUII;
                this.commScanner.addKeyStatusListener(this);

                mLightOnTriggerAbort = false;
                mLightOnTriggerRunning = true;
                (new LightOnTriggerThread()).start();
            }
        }

        /** トリガーを引いている間だけ対象タグを点灯させる　解除
         * @exception RFIDException
         */
        public void stopLightOnByTrigger() throws RFIDException {
            LogUtil.d(TAG, "stopLightOnByTrigger");
            if( true == mLightOnTriggerRunning ) {
                // Busy-waits in 10 ms steps until the worker clears mLightOnTriggerRunning. A
                // write already in progress finishes first, which can take up to that write's 3000
                // ms result timeout plus command round trips. The key listener is removed only
                // after the worker has stopped.
                mLightOnTriggerAbort = true;
                while (mLightOnTriggerRunning) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                this.commScanner.removeKeyStatusListener(this);
            }
        }

        @Override
        public void onRFIDDataReceived(CommScanner sender, RFIDDataReceivedEvent event) {
            // 読み取りデータからNavigationTagの状態を取得する
            for (RFIDData data : event.getRFIDData()) {
                if (data.getResult() == RFIDData.RFIDResult.OK) {
                    // Only OK results count, and only UIIs of 28 hex characters, that is 14 bytes,
                    // are candidates.
                    String uii = byte2HexString(data.getUII());

                    boolean bIsNavigationTag = false;
                    if( uii.length() == 28 ) {
                        // UIIの頭が0080 or 0880であることを根拠にNavigationTagかどうかを判別する
                        if( uii.startsWith("0080") || uii.startsWith("0880") ) {
                            bIsNavigationTag = true;
                        }
                    }

                    if( true == bIsNavigationTag ) {
                        // The four prefix characters, two bytes, are dropped from both the map key
                        // and status.uii, so later writes in lightOffAll select the tag by the
                        // remaining twelve bytes. A UII already in the map keeps its first status.
                        uii = uii.substring(4);
                        if (!mProcessedTags.containsKey(uii)) {
                            TagStatus status = new TagStatus();
                            status.uii = Arrays.copyOfRange(data.getUII(), 2, data.getUII().length);

                            // With data[0] 0x80, battery is 1, and with data[25] 0x02, light is 1;
                            // the masks pick single bits even though Java bytes are signed. Data
                            // of any other length leaves both at 0.
                            if (data.getData().length == 26) {
                                // 先頭バイトの最上位ビット　バッテリー状態を取得
                                int battery = (data.getData()[0] & 0x80) >> 7;
                                // 最終バイトの1ビット目　点灯状態を取得する
                                int light = (data.getData()[25] >> 1) & 0b1;
                                status.light = light;
                                status.battery = battery;
                            }

                            mProcessedTags.put(uii, status);
                        }
                    }
                }
            }
        }

        @Override
        public void onScannerKeyStatusChanged(CommScanner sender, CommKeyStatusChangedEvent event) {
            // Only trigger events matter: a press queues 1 and a release queues 0, and the worker
            // turns them into on and off writes in arrival order.
            if (event.getKeyName() == CommConst.ScannerKeyName.TRIGGER) {
                if (event.getKeyStatus() ==  CommConst.ScannerKeyStatus.PRESS) {
                    mLightOnTriggerQueue.add(1);
                }

                if (event.getKeyStatus() ==  CommConst.ScannerKeyStatus.RELEASE) {
                    mLightOnTriggerQueue.add(0);
                }
            }
        }
        private class LightOnTriggerThread extends Thread {

            @Override
            public void run() {
                // Handles at most one queued event per 10 ms pass. Only this thread polls, so
                // after the size check the polled value is present when unboxed. Write failures
                // are swallowed so that one bad write does not end the loop.
                while (!mLightOnTriggerAbort) {
                    // トリガーキューが空でなければ1つ処理
                    if( mLightOnTriggerQueue.size() != 0 ) {
                        int onOff = mLightOnTriggerQueue.poll();

                        try {
                            lightOnOff(mLightOnTriggerUii, mLightOnTriggerPwd, onOff);
                        }
                        catch (Exception e) {
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared last, so the wait in stopLightOnByTrigger ends only after the final
                // write has returned.
                mLightOnTriggerRunning = false;
            }
        }


        /**
         * Two uppercase hex digits per byte, so {0x00, 0x80} gives 0080, the form the prefix test
         * compares against.
         */
        private String byte2HexString(byte[] bytes) {
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }


        /**
         * battery and light each hold a single bit, 0 or 1, and uii holds the UII without its
         * first two bytes.
         */
        public class TagStatus
        {
            public int battery;
            public int light;
            public byte[] uii;
        }
    }

    /** EPDのビットマップ情報を一カ所にまとめる
     */
    public class EPDBitmap
    {
        public int width;// 領域クラスの横幅
        public int height;// 領域クラスの高さ

        // bitmapデータ本体
        public byte[] data;

        public EPDBitmap()
        {
            data = null;
        }
    }

    /** EPD と NavigationTagインスタンスの取得
     */
    public EPD epd;	// e-paper系
    /**
     * Public fields that stay null until assigned, and the getters just return them. Both are
     * inner classes, so instances are created from a scanner instance and still need their own
     * references set.
     */
    public NavigationTag navigationTag;	// ナビゲーションタグ

    public EPD getEPD()
    {
        return epd;
    }

    public NavigationTag getNavigationTag()
    {
        return navigationTag;
    }

}
