package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common

/**
 * Runs just before handshaking; the v1 interface extends this one.
 */
fun interface OnHandshakingListener {
    /**
     * Called just before handshaking.
     *
     * @suppress
     */
    fun onHandshaking()
}
