package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3

import android.content.Context
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Parcel
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.InvokingThread
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalBoolean
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalInt
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalNumber
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalString
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.InvokingThreadResolver
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.OnHandshakingListener
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Caller
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KFunction
import kotlin.reflect.KParameter
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.instanceParameter
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.valueParameters
import org.json.JSONArray
import org.json.JSONObject

/**
 * The service end of the external service protocol, handed out from `onBind`.
 *
 * Wire format. Calls from the client start with `writeInterfaceToken(serviceName)`:
 * - 1, handshake: `int` protocol version, `String` hello params (JSON array text), `IBinder` of the
 *   client. The handshaking listener runs, then the reply is the `int` version used (at most 3).
 * - 2, invoke: `String` function name, `int` argument count, then each argument by `writeValue`.
 *   Omitted trailing arguments take their Kotlin default, or the value of their `@Optional*`
 *   annotation. The reply is `int` 0 and the result by `writeValue` (Unit gives null), or `int` 1
 *   and the error message as `String`.
 *
 * Calls from the stub to the client's binder carry no token:
 * - 1, event (one-way): `String` name, `String` detail (JSON text).
 * - 2, reverse invoke: `String` name, `int` param count, then each param as `String` key and value.
 *   The reply is the client's answer by `writeValue`.
 */
class ExternalServiceStub private constructor(
    val context: Context,
    private val serviceName: String,
    private val onHandshakingListener: OnHandshakingListener?
) : Binder(), Disposable {

    companion object {
        private const val PROTOCOL_VERSION = 3

        private const val TRANSACTION_HANDSHAKE = 1
        private const val TRANSACTION_INVOKE = 2
        private const val TRANSACTION_EVENT = 1
        private const val TRANSACTION_REVERSE_INVOKE = 2

        private const val REPLY_RESULT = 0
        private const val REPLY_ERROR = 1
    }

    class Builder(private val context: Context) {

        private var serviceName = ExternalServiceStub::class.java.name
        private var onHandshakingListener: OnHandshakingListener? = null

        fun setServiceName(serviceName: String): Builder {
            this.serviceName = serviceName
            return this
        }

        fun setOnHandshakingListener(listener: OnHandshakingListener): Builder {
            this.onHandshakingListener = listener
            return this
        }

        fun build(): ExternalServiceStub = ExternalServiceStub(context, serviceName, onHandshakingListener)
    }

    /**
     * The functions clients may invoke, by name.
     */
    class FunctionStore internal constructor() {

        internal val functions = ConcurrentHashMap<String, Pair<Any, KFunction<*>>>()

        /**
         * Exposes every `@Invocable` member function of [target] as [prefix] + its name.
         */
        fun add(target: Any, prefix: String = "") {
            for (function in target::class.memberFunctions) {
                if (function.findAnnotation<Invocable>() != null) {
                    functions[prefix + function.name] = Pair(target, function)
                }
            }
        }
    }

    private class ThreadResolver(name: String) : InvokingThreadResolver {

        private val worker = HandlerThread(name).apply { start() }
        private val workerHandler = Handler(worker.looper)

        override fun getInvokingThreadHandler(thread: InvokingThread): Handler = when (thread) {
            InvokingThread.WORKER -> workerHandler
        }

        override fun dispose() {
            worker.quitSafely()
        }
    }

    @Volatile
    var usingProtocolVersion = 0
        private set

    @Volatile
    var helloParams = JSONArray()
        private set

    val functionStore = FunctionStore()

    private val threadResolver = ThreadResolver(serviceName)

    @Volatile
    private var client: IBinder? = null

    init {
        attachInterface(null, serviceName)
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {

        when (code) {
            TRANSACTION_HANDSHAKE -> {
                data.enforceInterface(serviceName)
                usingProtocolVersion = minOf(data.readInt(), PROTOCOL_VERSION)
                helloParams = JSONArray(data.readString())
                client = data.readStrongBinder()
                onHandshakingListener?.onHandshaking()
                reply!!.writeInt(usingProtocolVersion)
            }
            TRANSACTION_INVOKE -> {
                data.enforceInterface(serviceName)
                val name = data.readString()!!
                val args = List(data.readInt()) { data.readValue(javaClass.classLoader) }
                try {
                    val result = invoke(name, args)
                    reply!!.writeInt(REPLY_RESULT)
                    reply.writeValue(if (result == Unit) null else result)
                } catch (e: Throwable) {
                    reply!!.writeInt(REPLY_ERROR)
                    reply.writeString(e.message ?: e.toString())
                }
            }
            else -> return super.onTransact(code, data, reply, flags)
        }
        return true
    }

    private fun invoke(name: String, args: List<Any?>): Any? {

        val (target, function) = functionStore.functions[name]
            ?: throw IllegalArgumentException("No such function: $name")

        val params = HashMap<KParameter, Any?>()
        params[function.instanceParameter!!] = target
        function.valueParameters.forEachIndexed { i, param ->
            if (i < args.size) {
                params[param] = args[i]
            } else {
                optionalValue(param)?.let { params[param] = it }
            }
        }

        val thread = function.findAnnotation<Invocable>()!!.thread
        return Caller.call(threadResolver.getInvokingThreadHandler(thread), Callable { function.callBy(params) })
    }

    private fun optionalValue(param: KParameter): Any? = param.annotations.firstNotNullOfOrNull {
        when (it) {
            is OptionalInt -> it.value
            is OptionalBoolean -> it.value
            is OptionalString -> it.value
            is OptionalNumber -> it.value
            else -> null
        }
    }

    fun postEvent(name: String, detail: Map<String, Any?>) {
        postEvent(EventInfo(name, JSONObject(detail).toString()))
    }

    fun postEvent(eventInfo: EventInfo) {

        val binder = client ?: return
        val data = Parcel.obtain()
        try {
            data.writeString(eventInfo.name)
            data.writeString(eventInfo.detailJson)
            binder.transact(TRANSACTION_EVENT, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }

    /**
     * Asks the client to run [name] and blocks until it answers; returns the answer.
     */
    fun reverseInvoke(name: String, params: Map<String, String>): Any? {

        val binder = client ?: return null
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeString(name)
            data.writeInt(params.size)
            for ((key, value) in params) {
                data.writeString(key)
                data.writeString(value)
            }
            binder.transact(TRANSACTION_REVERSE_INVOKE, data, reply, 0)
            return reply.readValue(javaClass.classLoader)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun dispose() {
        client = null
        threadResolver.dispose()
    }

}
