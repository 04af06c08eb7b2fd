package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * @hide
 */
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class OptionalValueAnnotation
