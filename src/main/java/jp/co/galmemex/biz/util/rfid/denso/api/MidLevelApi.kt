/*
 * Exposes a fixed set of reader operations as methods that mostly hand off to a
 * HardwareController: connection, barcode settings, RFID tag inventory and memory access, radio
 * settings, e-paper panel images, and barcode scanning. The connection lifecycle calls go to the
 * controller itself. Nearly everything else reaches the device through the object returned by
 * getReaderConnection(). Before that call, most methods check isConnected() and throw
 * DeviceOperationException with the localized ERR004 text, so callers must connect first and get
 * the same error otherwise. The class keeps no state beyond the context and controller, so
 * ordering rules between calls, such as clearing the tag list before another inventory, are not
 * checked here.
 */
package jp.co.galmemex.biz.util.rfid.denso.api

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.BinaryConverter
import jp.co.galmemex.biz.util.rfid.R
import jp.co.galmemex.biz.util.rfid.reader.DeviceOperationException

/**
 * Both constructor values are held for the object's lifetime and no method replaces either.
 * mContext supplies error strings and package information, and mController is the only route to
 * the device.
 */
class MidLevelApi(
    private val mContext: Context,
    private val mController: HardwareController
) {
    /**
     * リーダーデバイスと接続する。
     *
     * @param[deviceName] デバイスの名前
     * @param[entryConnection] 接続表に登録するかどうか
     */
    @Invocable
    fun connect(deviceName: String?, entryConnection : Boolean) {
        // entryConnection is passed through unchanged. Whether the device is recorded in the
        // connection table is decided inside the controller.
        mController.connect(deviceName, entryConnection)
    }

    /**
     * リーダーデバイスとNFC接続する。
     *
     * @param[timeout] Timeout(s)
     * @param[connectLastDevice] 前回接続完了したデバイスのみを接続対象とするかどうか。
     *    true=前回接続完了デバイスとのみ接続する
     */
    @Invocable
    fun nfcConnect(timeout : Int, connectLastDevice : Boolean = false) {
        // timeout is in milliseconds (5000 to 10000, see HardwareController.nfcConnect). With the
        // default connectLastDevice = false, the target is not limited to the last device that
        // finished connecting.
        mController.nfcConnect(timeout, connectLastDevice)
    }

    /**
     * リーダーデバイスとの接続を切断するAPI。
     */
    @Invocable
    fun disconnect() {
        // There is no connected check here, so calling this when nothing is connected behaves
        // however the controller handles it.
        mController.disconnect()
    }

    /**
     * バーコードの解析有効/無効状態を設定する。
     *
     * @param[type] バーコードのタイプを指定する<br> ID_CODABAR:Codabar <br>ID_CODE39:CODE39 <br>ID_ITF:ITF codes <br>ID_CODE93:CODE93 <br>ID_CODE128:CODE128 <br>ID_EAN13:EAN13 <br>ID_MSI:MSI <br>ID_UPCA:UPCA <br>ID_UPCE:UPCE <br>ID_QR:QR code <br>ID_DATAMATRIX:Data matrix <br>ID_GS1128:GS1-128 <br>ID_GS1DB:GS1 DataBar <br>ID_GS1DBLIM:GS1 DataBar Limited <br>ID_GS1DBEXP:GS1 DataBar Expanded <br>ID_PDF417:PDF417 <br>ID_MICROPDF:Micro PDF417 <br>ID_TLC39:TLC39 code <br>ID_AZTEC:AZTEC code <br>ID_MICROQR:Micro QR code <br>ID_GRIDMATRIX:Grid matrix <br>ID_CODE32:CODE32 <br>ID_IATA2OF5:IATA2 of 5 <br>ID_MAXICODE:MAXI code <br>
     * @param[enabled] true:有効にする false:無効にする
     * @exception[DeviceOperationException] デバイス未接続例外
     * @see [ReaderDevice.Barcode.ID_CODABAR]
     * @see [ReaderDevice.Barcode.ID_CODE39]
     * @see [ReaderDevice.Barcode.ID_ITF]
     * @see [ReaderDevice.Barcode.ID_CODE93]
     * @see [ReaderDevice.Barcode.ID_CODE128]
     * @see [ReaderDevice.Barcode.ID_EAN13]
     * @see [ReaderDevice.Barcode.ID_MSI]
     * @see [ReaderDevice.Barcode.ID_UPCA]
     * @see [ReaderDevice.Barcode.ID_UPCE]
     * @see [ReaderDevice.Barcode.ID_QR]
     * @see [ReaderDevice.Barcode.ID_DATAMATRIX]
     * @see [ReaderDevice.Barcode.ID_GS1128]
     * @see [ReaderDevice.Barcode.ID_GS1DB]
     * @see [ReaderDevice.Barcode.ID_GS1DBLIM]
     * @see [ReaderDevice.Barcode.ID_GS1DBEXP]
     * @see [ReaderDevice.Barcode.ID_PDF417]
     * @see [ReaderDevice.Barcode.ID_MICROPDF]
     * @see [ReaderDevice.Barcode.ID_TLC39]
     * @see [ReaderDevice.Barcode.ID_AZTEC]
     * @see [ReaderDevice.Barcode.ID_MICROQR]
     * @see [ReaderDevice.Barcode.ID_GRIDMATRIX]
     * @see [ReaderDevice.Barcode.ID_CODE32]
     * @see [ReaderDevice.Barcode.ID_IATA2OF5]
     * @see [ReaderDevice.Barcode.ID_MAXICODE]
     */
    @Invocable
    fun setBarcodeEnabled (type: Int, enabled: Boolean) {
        // The connection test runs before getReaderConnection(), so a missing reader surfaces as
        // DeviceOperationException. The same guard opens most of the methods below.
        if (!mController.isConnected()) {
            // The message is read from resources each time the exception is thrown, so it follows
            // the device's current locale.
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // type is one of the ReaderDevice.Barcode.ID_* values listed above and is not
        // range-checked here. enabled is forwarded as is.
        mController.getReaderConnection().setBarcodeEnabled(type, enabled)
    }

    /**
     * バーコードの解析有効/無効状態を取得する。
     *
     * @param [type] 状態を知りたいバーコードのタイプ
     * @exception[DeviceOperationException] デバイス未接続例外
     * @return [Boolean] true:有効 false:無効
     */
    @Invocable
    fun getBarcodeEnabled(type: Int): Boolean {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The result comes straight from the connection, and this class keeps no cached copy.
        return mController.getReaderConnection().getBarcodeEnabled(type)
    }

    /**
     * タグのEPCコードのデコード設定を変更する。
     * @param[enabled] true:デコードを有効にする。false：デコードを無効にする。
     */
    @Invocable
    fun setTagDecode(enabled: Boolean) {
        // This goes straight to the reader connection without the connected check used elsewhere,
        // so its behaviour with no device attached depends on getReaderConnection().
        mController.getReaderConnection().setTagDecode(enabled)
    }

    /**
     * インベントリリーダア動作を開始する。
     */
    @Invocable
    fun inventoryTag () {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This only starts the inventory and returns nothing. Per the KDoc on clearAccessTagList,
        // call that first before running inventory again.
        mController.getReaderConnection().startInventoryTag()
    }

    /**
     * タグリストのデータをクリアする。
     * inventoryTagの再実行前に実行する。
     */
    @Invocable
    fun clearAccessTagList() {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        mController.getReaderConnection().clearAccessTagList()
    }

    /**
     * タグアクセスを一度だけ行うかどうか設定する。
     * @param[once] true:一度だけアクセスする
     */
    @Invocable
    fun setTagAccessOnce(once: Boolean) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The application-facing name maps onto the connection's noRepeat flag, so once = true
        // sets noRepeat to true.
        mController.getReaderConnection().setNoRepeat(once)
    }

    /**
     * タグアクセスを一度だけ行うかどうか
     * @return true:一度だけアクセスする
     */
    @Invocable
    fun isTagAccessOnce(): Boolean {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This returns the same noRepeat flag that setTagAccessOnce writes, so the two work as a
        // get/set pair.
        return mController.getReaderConnection().isNoRepeat()
    }

    /**
     * タグアクセスを一度だけ行うかどうか設定する（MIDではなくアプリの指定）。
     * @param[enabled] true:アプリとして一度だけアクセスする
     */
    @Invocable
    fun setUseTagAccessOnceByApplication(enabled: Boolean) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This writes a setting separate from the noRepeat flag behind setTagAccessOnce, and this
        // class does not tie the two together.
        mController.getReaderConnection().setUseTagAccessOnceByApplication(enabled)
    }

    /**
     * アプリとしてのタグアクセス設定を返す。 @see setUseTagAccessOnceByApplication
     * @return アプリとして一度だけアクセスするモードかどうか
     */
    @Invocable
    fun isUseTagAccessOnceByApplication(): Boolean {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This reads back the value stored by setUseTagAccessOnceByApplication, not the noRepeat
        // flag.
        return mController.getReaderConnection().isUseTagAccessOnceByApplication()
    }

    /**
     * タグから指定したメモリバンクを読み取る。
     * @param[memoryType] 読み取るメモリバンク
     * @param[wordOffset] メモリ読み取りを開始する位置
     * @param[wordCount] メモリ読み取りを行う長さ(Word)
     * @param[password] パスワード (16進数表記の文字列)
     */
    @Invocable
    fun startReadTag(memoryType: Int, wordOffset: Int, wordCount: Int, password: String? = "") {
        // The default password is the empty string. The signature also accepts null, which is
        // passed through unchanged.
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // Offset and count are in words per the KDoc and are forwarded without validation. For
        // example, wordOffset 2 with wordCount 4 asks for the four words starting at word 2.
        mController.getReaderConnection().startReadTag(memoryType, wordOffset, wordCount, password)
    }

    /**
     * 指定したメモリバンクに書き込む。
     * @param[memoryType] 書き込み位置のメモリタイプ/メモリバンク
     * @param[wordOffset] 書き込み位置のワード単位のオフセット
     * @param[words] 書き込むデータ 16進数として解析可能な文字列
     * @param[uii] 書き込み対象タグのUII
     * @param[password] パスワード(16進数表記の文字列)
     */
    @Invocable
    fun writeSingleTag(memoryType: Int, wordOffset: Int, words: String, uii: String?, password: String? = "") {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }

        // The try covers both the hex conversion and writeTag, so a NumberFormatException from
        // either one is reported the same way.
        try {
            // words must be parsable as hex per the KDoc. The resulting byte array, not the
            // original string, is what reaches writeTag.
            val bs = BinaryConverter.toBytes(words)
            // uii selects the target tag, and password may be empty or null. Both are passed
            // through untouched.
            mController.getReaderConnection().writeTag(memoryType, wordOffset, bs, uii, password)
        } catch (e: NumberFormatException) {
            // The new exception carries only the localized ERR011 text, and the original
            // NumberFormatException is not attached as its cause. Because of the guard above, this
            // path is reached only while connected.
            throw IllegalArgumentException(
                mContext.getString(R.string.ERR011)
            )
        }
    }

    /**
     * 指定したTagの指定したメモリをロックする.(1つのみ指定可)
     * @param[target] ロック対象メモリタイプ
     * @param[type] ロックタイプ
     * @param[uii] 対象タグのUII
     * @param[password] パスワード (16進数表記の文字列)
     */
    @Invocable
    fun lockSingleTag(target: Int, type: Int, uii: String?, password: String? = "") {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // target and type are forwarded as separate ints. The KDoc allows one target per call, so
        // locking several memory areas takes several calls.
        mController.getReaderConnection().lockTag(target, type, uii, password)
    }

    /**
     * 指定したタグをKillする。
     */
    @Invocable
    fun killSingleTag(uii: String?, password: String? = "") {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The uii and password go through unchanged, and the password is the empty string when
        // omitted.
        mController.getReaderConnection().killTag(uii, password)
    }

    /**
     * 現在アクセスを行っているメモリの読み取り/書き込み処理を中止する。
     */
    @Invocable
    fun stopAccessTag() {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // Stopping goes through the connection's stopReadTag. Per the KDoc, this one call ends the
        // current read or write access.
        mController.getReaderConnection().stopReadTag()
    }

    /**
     * アクセス対象とするTagをフィルタリングするための設定を行う。
     * @param[memoryType] メモリバンクの種類
     * @param[maskOffset] メモリ開始位置
     * @param[maskBits] マスクのビット長
     * @param[maskPattern] マスクパターン 16進数表記。
     * @return true : 成功 false : 失敗
     */
    @Invocable
    fun setMask(memoryType: Int, maskOffset: Int, maskBits: Int, maskPattern: String?): Boolean {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The connection's success flag is returned as is, and false is not turned into an
        // exception. maskBits is a bit length, maskOffset is a memory position, and maskPattern
        // stays an unparsed hex string.
        return mController.getReaderConnection().setTagAccessMask(memoryType, maskOffset, maskBits, maskPattern)
    }

    /**
     * マスキング設定を解除する。
     */
    @Invocable
    fun clearMask() {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This removes whatever setMask installed. This class tracks no mask state of its own.
        mController.getReaderConnection().clearTagAccessMask()
    }

    /**
     * 利用可能チャネルの設定を行う。
     * @param[channel] 対象とするチャンネル
     * @param[channelSet] チャンネルセット
     */
    @Invocable
    fun setRadioChannel(channel: Int, channelSet: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // Both values are forwarded unchanged. To read the setting back, call getRadioChannel with
        // the same channelSet.
        mController.getReaderConnection().setRadioChannel(channel, channelSet)
    }

    /**
     * 利用可能チャネルの設定を取得する。
     * @param[channelSet] チャンネルセット
     * @return チャンネルの設定
     */
    @Invocable
    fun getRadioChannel(channelSet: Int): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The channel setting returned belongs to the channelSet passed in.
        return mController.getReaderConnection().getRadioChannel(channelSet)
    }

    /**
     * 送信出力レベル(アンテナ1本)を設定する。
     * @param[power] 設定値 (実際の出力電力値は機種により異なる)
     */
    @Invocable
    fun setRadioPower(power: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // power is forwarded without range checking, and getRadioPower returns the stored level.
        mController.getReaderConnection().setRadioPower(power)
    }

    /**
     * 送信出力レベル(アンテナ1本)を取得する。
     * @return 設定値:  (実際の出力電力値は機種により異なる)
     */
    @Invocable
    fun getRadioPower(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getRadioPower()
    }

    /**
     * Qを設定する。
     * @param[value] 設定値
     */
    @Invocable
    fun setQValue(value: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // value is forwarded unchanged with no range enforced here, so out-of-range values are
        // left to the connection to handle.
        mController.getReaderConnection().setQValue(value)
    }

    /**
     * Qを取得する。
     * @return Qの現在値
     */
    @Invocable
    fun getQValue(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getQValue()
    }

    /**
     * ブザーの音量を設定する。
     * @param[value] 設定値
     * @param[persistent] 不揮発性メモリへの設定を永続化するか否かを設定する。
     */
    @Invocable
    fun setBuzzerVolume(value: Int, persistent: Boolean = false) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // persistent defaults to false, so the volume change is not stored in non-volatile memory
        // unless the caller asks for it.
        mController.getReaderConnection().setBuzzerVolume(value, persistent)
    }

    /**
     * ブザーの音量を確認する。
     * @return 設定値
     */
    @Invocable
    fun getBuzzerVolume(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getBuzzerVolume()
    }

    /**
     * EPCGen2のセッションを設定する。
     * @param[session] 設定値
     */
    @Invocable
    fun setSessionFlag(session: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // session is forwarded as the raw EPC Gen2 session number, and getSessionFlag reads it
        // back.
        mController.getReaderConnection().setSessionFlag(session)
    }

    /**
     * EPCGen2のセッションを取得する。
     * @return 現在値
     */
    @Invocable
    fun getSessionFlag(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getSessionFlag()
    }

    /**
     * バッテリレベルを取得する。
     * @return バッテリレベル
     */
    @Invocable
    fun getBatteryLevel(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The battery level is returned raw from the connection, with no unit conversion here.
        return mController.getReaderConnection().getBatteryLevel()
    }

    /**
     * RFIDで使用するアンテナの偏波を設定する。
     * @param[polarization] 偏波
     */
    @Invocable
    fun setPolarization(polarization: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // polarization is forwarded unchanged, and getPolarization returns the current value.
        mController.getReaderConnection().setPolarization(polarization)
    }

    /**
     * 偏波を取得する。
     * @return 偏波
     */
    @Invocable
    fun getPolarization(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getPolarization()
    }

    /**
     * UHFタグのバンクアクセス時にEPCレスポンスのデコード設定を行う。
     * @param[type] デコード設定
     */
    @Invocable
    fun setDecodeTagEPC(type: Int) {
        // Unlike the connection-level settings, this goes to the controller itself and skips the
        // connected check. It therefore runs even when nothing is connected.
        mController.setDecodeTagEPC(type)
    }

    /**
     * RFID通信のプロファイルを設定する。
     * @param[value] 設定値
     */
    @Invocable
    fun setLinkProfile(value: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // value is forwarded unchanged, and getLinkProfile reads back the current profile.
        mController.getReaderConnection().setLinkProfile(value)
    }

    /**
     * 現在のRF profileを取得する。
     * @exception[DeviceOperationException] デバイス未接続例外
     * @return 現在のProfile
     */
    @Invocable
    fun getLinkProfile(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getLinkProfile()
    }

    /**
     * RFID通信での省電力設定を行う。
     * @param[powersave] 設定値
     */
    @Invocable
    fun setPowerSaveExt(powersave: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // powersave is forwarded unchanged, and getPowerSaveExt returns the stored setting.
        mController.getReaderConnection().setPowerSaveExt(powersave)
    }

    /**
     * RFID通信での省電力設定を取得する。
     * @return 設定値
     */
    @Invocable
    fun getPowerSaveExt(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getPowerSaveExt()
    }

    /**
     * リンクプロファイルの自動設定を行う。
     * @param[mode] 設定値
     */
    @Invocable
    fun setAutoLinkProfile(mode: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // mode is forwarded unchanged, and getAutoLinkProfile returns it.
        mController.getReaderConnection().setAutoLinkProfile(mode)
    }

    /**
     * リンクプロファイルの自動設定を取得する。
     * @return 設定値
     */
    @Invocable
    fun getAutoLinkProfile(): Int {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        return mController.getReaderConnection().getAutoLinkProfile()
    }

    /*
     * EPD(E-INK機種)用メソッド
     */

    /**
     * 作業用画像プレーンを作成する。
     * @param[width] 作業用画像のサイズ（幅）
     * @param[height] 作業用画像のサイズ（高さ）
     * @param[color] 色
     */
    @Invocable
    fun createWorkPanel(width: Int, height: Int, color: Int) {
        // Per the KDoc, the panel methods form a sequence: createWorkPanel builds the working
        // plane, editWorkPanel or editWorkPanelWithImage draws into it, and sendWorkPanel
        // transfers it. Each step checks the connection on its own.
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        mController.getReaderConnection().createWorkPanel(width, height, color)
    }

    /**
     * 作業用画像プレーンを編集する。
     * @param[x] 作業用画像のX起点
     * @param[y] 作業用画像のY起点
     * @param[width] データ幅サイズ
     * @param[height] データ高さサイズ
     * @param[tcolor] 転送色
     * @param[format] データフォーマット
     * @param[data] データ
     */
    @Invocable
    fun editWorkPanel(x: Int, y: Int, width: Int, height: Int, tcolor: Int, format: Int, data: ByteArray?) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // data is forwarded as raw bytes whose layout is given by format. width and height
        // describe the region placed at x, y, and tcolor is the transfer colour.
        mController.getReaderConnection().editWorkPanel(x, y, width, height, tcolor, format, data)
    }

    /**
     * Bitmap画像で作業用画像プレーンを編集する。
     */
    @Invocable
    fun editWorkPanelWithImage(x: Int, y: Int, tcolor: Int, bmp: Bitmap?) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This uses the four-argument overload, so no width, height or format is passed from here.
        mController.getReaderConnection().editWorkPanel(x, y, tcolor, bmp)
    }

    /**
     * EPD画面に作業用画像プレーンを転送する。
     * @param[epc] EPCコードのHEX文字列
     * @param[timeout] タイムアウト
     * @param[password] パスワード(省略時は空文字)
     */
    @Invocable
    fun sendWorkPanel(epc: String?, timeout: Int, password: String = "") {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The argument order differs from this method's signature: the connection receives epc,
        // password, timeout, while callers pass epc, timeout, password. Keep that mapping when
        // editing either signature.
        mController.getReaderConnection().sendWorkPanel(epc, password, timeout)
    }

    /**
     * 画像を保存する
     * @param[index] 画像のインデックス
     */
    @Invocable
    fun saveEPDPanel(index: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // index selects the slot the image is saved to, and loadEPDPanel with the same index shows
        // it.
        mController.getReaderConnection().saveEPDPanel(index)
    }

    /**
     * 保存された画像から1つを選択して画面表示する
     * @param[index] 画像のインデックス
     */
    @Invocable
    fun loadEPDPanel(index: Int) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // index picks one of the images stored by saveEPDPanel or downloadEPDPanel.
        mController.getReaderConnection().loadEPDPanel(index)
    }

    /**
     * 接続デバイスへ画像を保存する。
     * @param[index] 画像インデックス
     * @param[width] データ幅サイズ
     * @param[height] データ高さサイズ
     * @param[format] データフォーマット
     * @param[data] データ
     */
    @Invocable
    fun downloadEPDPanel(index: Int, width: Int, height: Int, format: Int, data: ByteArray?) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // This is the raw-data overload: format describes the byte layout of data, and width and
        // height give its size.
        mController.getReaderConnection().downloadEPDPanel(index, width, height, format, data)
    }

    /**
     * Bitmap counterpart of downloadEPDPanel. It stores the image under index through the
     * two-argument overload and passes no width, height or format from here.
     */
    @Invocable
    fun downloadEPDPanelWithImage(index: Int, bmp: Bitmap?) {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        mController.getReaderConnection().downloadEPDPanel(index, bmp)
    }

    /**
     * 接続デバイスに保存されているパネルを取得する。
     * @param index 画像インデックス
     * @return 画像データ
     */
    @Invocable
    fun uploadEPDPanel(index: Int): Bitmap? {
        if (!mController.isConnected()) {
            throw DeviceOperationException(mContext.getString(R.string.ERR004))
        }
        // The Bitmap comes straight from the connection and may be null, as the return type
        // allows.
        return mController.getReaderConnection().uploadEPDPanel(index)
    }


    /*
     * バーコード系メソッド
     */

    /**
     * バーコードの読み取りを開始する。
     */
    @Invocable
    fun startScanBarcode(sameInterval: Int = 0, oneshot: Boolean = false) {
        // The defaults are sameInterval 0 and oneshot false. Like stopScanBarcode, this uses the
        // connection without the connected check.
        mController.getReaderConnection().startScanBarcode(sameInterval, oneshot)
    }

    /**
     * バーコードの読み取りを終了する。
     */
    @Invocable
    fun stopScanBarcode() {
        mController.getReaderConnection().stopScanBarcode()
    }

    /**
     * アプリのバージョン名を返す。取得できない場合は"(unknown)"。
     */
    @Invocable
    fun getVersion() : String? {
        // This uses only the context, not the controller, so it works with no reader connected.
        val packageManager = mContext.packageManager
        val versionName: String? = try {
            // Flags 0 requests only the basic package info. versionName may itself be null, and
            // that null is returned as is rather than replaced with "(unknown)".
            packageManager.getPackageInfo(mContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // The stack trace is printed to standard error, and then "(unknown)" becomes the
            // result.
            e.printStackTrace()
            "(unknown)"
        }
        return versionName
    }
}
