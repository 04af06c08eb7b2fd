/*
 * Runs an Android bound service that exposes the device APIs to clients through an
 * ExternalServiceStub. onBind builds the stub, stores it, and returns it as the binder. The stub
 * calls onHandshaking, which wraps a new HardwareController in MidLevelApi and HighLevelApi and
 * registers both in the stub's function store, the mid-level one under the "intrinsic." prefix.
 * onUnbind disposes the controller, then the stub, and clears both fields.
 */
package jp.co.galmemex.biz.util.rfid.denso

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3.ExternalServiceStub
import jp.co.galmemex.biz.util.rfid.denso.api.HardwareController
import jp.co.galmemex.biz.util.rfid.denso.api.HighLevelApi
import jp.co.galmemex.biz.util.rfid.denso.api.MidLevelApi

import org.json.JSONException

class MainService : Service() {
  companion object {
    /**
     * Tag for log.
     */
    const val TAG = "RFID_POWERUPTOOL"
  }

  /**
   * External service protocol stack stub.
   */
  private var mStub : ExternalServiceStub? = null

  /**
   * Hardware core controller.
   */
  private var mController : HardwareController? = null

  override fun onBind(intent : Intent?) : IBinder? {
    Log.i(TAG, "onBind")
    // A new stub is built on every bind and replaces the field's previous value.
    mStub = ExternalServiceStub.Builder(this)
        .setServiceName(MainService::class.java.name)
        .setOnHandshakingListener(::onHandshaking)
        .build()

    return mStub
  }

  override fun onUnbind(intent : Intent?) : Boolean {
    Log.i(TAG, "onUnbind")

    // The controller is built from the stub, so it is disposed first. Each field is nulled so a
    // later bind starts fresh.
    mController?.let {
      Log.i(TAG, "onUnbind - dispose")
      it.dispose()
      mController = null
    }
    mStub?.let {
      it.dispose()
      mStub = null
    }

    // Returning false tells Android not to call onRebind, so a later bind goes through onBind
    // again.
    return false
  }

  private fun onHandshaking() {
    // The !! uses here assume onBind has already stored the stub; if mStub is null they throw
    // NullPointerException.
    mController = HardwareController(mStub)
    val midApi = MidLevelApi(this, mController!!)
    val highApi = HighLevelApi(midApi)

    // The first hello parameter is read but its value is not used.
    val helloParams = mStub!!.helloParams
    try {
      if (helloParams.length() > 0) {
        helloParams.getBoolean(0)
      }
    } catch (e : JSONException) {
    }

    mStub!!.functionStore.add(highApi)
    mStub!!.functionStore.add(midApi, "intrinsic.")
  }
}
