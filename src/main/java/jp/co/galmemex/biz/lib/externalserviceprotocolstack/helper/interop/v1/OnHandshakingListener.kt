/*
 * Keeps the v1 package name for the handshaking listener: it extends the common
 * OnHandshakingListener, adds no members, and is deprecated in favour of it.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1

/**
 * Maintained for compatibility with v3.x.y series.
 *
 * @suppress
 */
@Deprecated(
    message = "Maintained for compatibility with v3.x.y series.",
    replaceWith = ReplaceWith("jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.OnHandshakingListener")
)
interface OnHandshakingListener :
    jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.OnHandshakingListener
