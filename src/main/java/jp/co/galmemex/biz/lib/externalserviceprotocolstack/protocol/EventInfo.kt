package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol

/**
 * An event to post to the client: its name and its detail as JSON text.
 */
class EventInfo(val name: String, val detailJson: String)
