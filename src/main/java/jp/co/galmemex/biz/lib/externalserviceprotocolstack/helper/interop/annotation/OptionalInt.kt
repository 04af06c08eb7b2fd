/*
 * Attaches a runtime-visible Int value to a function parameter, tagged by the
 * OptionalValueAnnotation meta-annotation.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@OptionalValueAnnotation
annotation class OptionalInt(val value: Int)
