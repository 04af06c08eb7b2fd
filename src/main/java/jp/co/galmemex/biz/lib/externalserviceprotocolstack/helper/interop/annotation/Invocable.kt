package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Marks a function that clients may invoke by name, and the thread it runs on.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Invocable(val thread: InvokingThread = InvokingThread.WORKER)
