/*
 * Exposes the device operations to remote callers through @Invocable methods. Each method passes
 * its arguments unchanged to the MidLevelApi method of the same name and returns that method's
 * result. This class adds only Kotlin default values for optional parameters. It holds no state
 * besides the MidLevelApi reference, and it checks no argument ranges.
 */
package jp.co.galmemex.biz.util.rfid.denso.api

import android.graphics.Bitmap

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable

class HighLevelApi(private val mMidLevelApi: MidLevelApi) {

  @Invocable
  fun connect(deviceName: String = "", entryConnection: Boolean = false) =
      mMidLevelApi.connect(deviceName, entryConnection)
  /**
   * timeout has no default and must always be given. connectLastDevice defaults to false.
   */
  @Invocable
  fun nfcConnect(timeout: Int, connectLastDevice: Boolean = false) =
      mMidLevelApi.nfcConnect(timeout, connectLastDevice)

  @Invocable
  fun disconnect() = mMidLevelApi.disconnect()

  /**
   * Barcode enablement is set per type. getBarcodeEnabled reads back the same type's setting.
   */
  @Invocable
  fun setBarcodeEnabled(type: Int, enabled: Boolean) = mMidLevelApi.setBarcodeEnabled(type, enabled)

  @Invocable
  fun getBarcodeEnabled(type: Int): Boolean = mMidLevelApi.getBarcodeEnabled(type)

  @Invocable
  fun getVersion(): String? = mMidLevelApi.getVersion()

  @Invocable
  fun setTagDecode(enabled: Boolean) = mMidLevelApi.setTagDecode(enabled)

  @Invocable
  fun clearAccessTagList() = mMidLevelApi.clearAccessTagList()

  @Invocable
  fun inventoryTag() = mMidLevelApi.inventoryTag()

  @Invocable
  fun setTagAccessOnce(once: Boolean) = mMidLevelApi.setTagAccessOnce(once)

  @Invocable
  fun isTagAccessOnce(): Boolean = mMidLevelApi.isTagAccessOnce()

  @Invocable
  fun setUseTagAccessOnceByApplication(enabled: Boolean) = mMidLevelApi.setUseTagAccessOnceByApplication(enabled)

  @Invocable
  fun isUseTagAccessOnceByApplication(): Boolean = mMidLevelApi.isUseTagAccessOnceByApplication()

  /**
   * password is nullable and defaults to "". An explicit null is passed through as null, not
   * replaced by the default.
   */
  @Invocable
  fun startReadTag(memoryType: Int, wordOffset: Int, wordCount: Int, password: String? = "") = mMidLevelApi.startReadTag(memoryType, wordOffset, wordCount, password)

  @Invocable
  fun stopAccessTag() = mMidLevelApi.stopAccessTag()

  /**
   * uii is nullable but has no default, so callers must pass it, even if the value is null.
   */
  @Invocable
  fun writeSingleTag(memoryType: Int, wordOffset: Int, words: String, uii: String?, password: String? = "") = mMidLevelApi.writeSingleTag(memoryType, wordOffset, words, uii, password)

  @Invocable
  fun lockSingleTag(target: Int, type: Int, uii: String?, password: String? = "") = mMidLevelApi.lockSingleTag(target, type, uii, password)

  @Invocable
  fun killSingleTag(uii: String?, password: String? = "") = mMidLevelApi.killSingleTag(uii, password)

  /**
   * The Boolean returned by MidLevelApi.setMask is returned unchanged. A null maskPattern is
   * forwarded as is.
   */
  @Invocable
  fun setMask(memoryType: Int, maskOffset: Int, maskBits: Int, maskPattern: String?): Boolean = mMidLevelApi.setMask(memoryType, maskOffset, maskBits, maskPattern)

  @Invocable
  fun clearMask() = mMidLevelApi.clearMask()

  /**
   * setRadioChannel and getRadioChannel both default channelSet to 0. A set and a read that both
   * omit it therefore use the same channel set.
   */
  @Invocable
  fun setRadioChannel(channel: Int, channelSet: Int = 0) = mMidLevelApi.setRadioChannel(channel, channelSet)

  @Invocable
  fun getRadioChannel(channelSet: Int = 0): Int = mMidLevelApi.getRadioChannel(channelSet)

  /**
   * Setters from here down forward their Int with no range check. Each paired getter takes no
   * arguments.
   */
  @Invocable
  fun setRadioPower(power: Int) = mMidLevelApi.setRadioPower(power)

  @Invocable
  fun getRadioPower(): Int = mMidLevelApi.getRadioPower()

  @Invocable
  fun setQValue(value: Int) = mMidLevelApi.setQValue(value)

  @Invocable
  fun getQValue(): Int = mMidLevelApi.getQValue()

  /**
   * persistent defaults to false when the caller omits it.
   */
  @Invocable
  fun setBuzzerVolume(value: Int, persistent: Boolean = false) = mMidLevelApi.setBuzzerVolume(value, persistent)

  @Invocable
  fun getBuzzerVolume(): Int = mMidLevelApi.getBuzzerVolume()

  @Invocable
  fun setSessionFlag(session: Int) = mMidLevelApi.setSessionFlag(session)

  @Invocable
  fun getSessionFlag(): Int = mMidLevelApi.getSessionFlag()

  @Invocable
  fun getBatteryLevel(): Int = mMidLevelApi.getBatteryLevel()

  @Invocable
  fun setPolarization(polarization: Int) = mMidLevelApi.setPolarization(polarization)

  @Invocable
  fun getPolarization(): Int = mMidLevelApi.getPolarization()

  @Invocable
  fun setDecodeTagEPC(type: Int) = mMidLevelApi.setDecodeTagEPC(type)

  @Invocable
  fun setLinkProfile(value: Int) = mMidLevelApi.setLinkProfile(value)

  @Invocable
  fun getLinkProfile(): Int = mMidLevelApi.getLinkProfile()

  @Invocable
  fun setPowerSaveExt(powersave: Int) = mMidLevelApi.setPowerSaveExt(powersave)

  @Invocable
  fun getPowerSaveExt(): Int = mMidLevelApi.getPowerSaveExt()

  @Invocable
  fun setAutoLinkProfile(mode: Int) = mMidLevelApi.setAutoLinkProfile(mode)

  @Invocable
  fun getAutoLinkProfile(): Int = mMidLevelApi.getAutoLinkProfile()

  /**
   * This class does not make callers create, edit and send a work panel in any set order. Each
   * call simply forwards.
   */
  @Invocable
  fun createWorkPanel(width: Int, height: Int, color: Int) = mMidLevelApi.createWorkPanel(width, height, color)

  /**
   * editWorkPanel takes raw bytes with an explicit size and format. editWorkPanelWithImage takes a
   * Bitmap instead. Both accept null data.
   */
  @Invocable
  fun editWorkPanel(x: Int, y: Int, width: Int, height: Int, tcolor: Int, format: Int, data: ByteArray?) = mMidLevelApi.editWorkPanel(x, y, width, height, tcolor, format, data)
  @Invocable
  fun editWorkPanelWithImage(x: Int, y: Int, tcolor: Int, bmp: Bitmap?) = mMidLevelApi.editWorkPanelWithImage(x, y, tcolor, bmp)

  /**
   * Here password is a non-null String with default "", unlike the tag methods, so a caller cannot
   * pass null.
   */
  @Invocable
  fun sendWorkPanel(epc: String?, timeout: Int, password: String = "") = mMidLevelApi.sendWorkPanel(epc, timeout, password)

  /**
   * The panel index is forwarded without bounds checking, as in the other EPD panel methods.
   */
  @Invocable
  fun saveEPDPanel(index: Int) = mMidLevelApi.saveEPDPanel(index)

  @Invocable
  fun loadEPDPanel(index: Int) = mMidLevelApi.loadEPDPanel(index)

  @Invocable
  fun downloadEPDPanel(index: Int, width: Int, height: Int, format: Int, data: ByteArray?) = mMidLevelApi.downloadEPDPanel(index, width, height, format, data)
  @Invocable
  fun downloadEPDPanelWithImage(index: Int, bmp: Bitmap?) = mMidLevelApi.downloadEPDPanelWithImage(index, bmp)

  /**
   * A null Bitmap from MidLevelApi is returned to the caller as null.
   */
  @Invocable
  fun uploadEPDPanel(index: Int): Bitmap? = mMidLevelApi.uploadEPDPanel(index)

  /**
   * sameInterval defaults to 0 and oneshot to false.
   */
  @Invocable
  fun startScanBarcode(sameInterval: Int = 0, oneshot: Boolean = false) = mMidLevelApi.startScanBarcode(sameInterval, oneshot)

  @Invocable
  fun stopScanBarcode() = mMidLevelApi.stopScanBarcode()

  }
