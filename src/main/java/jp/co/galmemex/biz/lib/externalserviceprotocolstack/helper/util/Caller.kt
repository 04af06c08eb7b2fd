/*
 * Runs a Callable on a Handler's thread and returns its result, blocking the calling thread until
 * it finishes. If the callable throws SuspendInvokeException, call waits on that exception's
 * future for the next Callable and runs that one the same way, repeating until one returns
 * normally.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util

import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

object Caller {

    @JvmStatic
    fun call(handler: Handler, callable: Callable<Any?>): Any? {

        var targetCallable = callable

        while (true) {

            try {
                return callInternal(handler, targetCallable)
            } catch (nsInvoke: SuspendInvokeException) {
                targetCallable = nsInvoke.getCallableForResume()
            }

        }

    }

    @JvmStatic
    private fun callInternal(handler: Handler, callable: Callable<Any?>): Any? {

        // On the handler's own looper, posting and then waiting would deadlock, so the callable
        // runs directly.
        return if (handler.looper != Looper.myLooper()) {
            try {
                val task = FutureTask(callable)

                handler.post(task)

                task.get()
            } catch (e: ExecutionException) {
                val cause = e.cause

                // Reflective calls wrap the thrown exception in InvocationTargetException, so its
                // cause is rethrown instead.
                if (cause is InvocationTargetException) {
                    val targetException = cause.cause
                    if (targetException != null) {
                        throw targetException
                    }
                }
                if (cause != null) {
                    throw cause
                }

                throw e
            }

        } else {
            callable.call()
        }

    }

}
