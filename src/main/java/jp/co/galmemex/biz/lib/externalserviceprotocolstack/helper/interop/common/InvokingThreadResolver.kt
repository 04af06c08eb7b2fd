/*
 * Declares a Disposable resolver that turns an InvokingThread value into an Android Handler.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common

import android.os.Handler
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.InvokingThread
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable

/**
 * @suppress
 */
interface InvokingThreadResolver : Disposable {

    /**
     * Returns the Handler whose looper should run work for the given thread.
     */
    fun getInvokingThreadHandler(thread: InvokingThread): Handler
}
