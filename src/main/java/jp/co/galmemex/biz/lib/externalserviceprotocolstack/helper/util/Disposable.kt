package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util

/**
 * Something that holds resources until it is disposed.
 */
interface Disposable {

    fun dispose()
}
