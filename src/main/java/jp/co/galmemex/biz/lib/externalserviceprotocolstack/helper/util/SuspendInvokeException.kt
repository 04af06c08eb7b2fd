package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util

import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * Exception to notify receiver that the invocation of next callable is suspended.
 */
class SuspendInvokeException(private val futureForResume: Future<Callable<Any?>>) : RuntimeException() {

    fun getCallableForResume(): Callable<Any?> {
        // Blocks until the resume callable is ready; failures surface as ExecutionException.
        return this.futureForResume.get()
    }

}
