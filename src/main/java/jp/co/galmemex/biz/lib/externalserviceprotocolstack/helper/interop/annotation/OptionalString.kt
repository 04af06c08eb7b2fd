/*
 * Attaches a runtime-visible String value to a function parameter, tagged by the
 * OptionalValueAnnotation meta-annotation.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@OptionalValueAnnotation
annotation class OptionalString(val value: String)
