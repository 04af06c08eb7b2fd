package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation

/**
 * The thread an invocation runs on.
 */
enum class InvokingThread {

    /**
     * The stub's own background thread (the default).
     */
    WORKER
}
