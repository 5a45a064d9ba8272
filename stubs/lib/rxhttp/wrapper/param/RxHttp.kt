// Stand-in for RxHttp (not served by any registry; its RxHttp class is normally generated): only the members this app calls.
package rxhttp.wrapper.param

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.IOException
import io.reactivex.functions.Function
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.OkHttpClient
import rxhttp.AwaitCall
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.parse.Parser

/** Builds a request through OkHttp; the suspend `await*` functions of package `rxhttp` run it. */
class RxHttp private constructor(val param: Param<*>) {

    fun add(key: String, value: Any?): RxHttp = apply { param.add(key, value) }

    fun addAll(jsonObject: String): RxHttp = apply { param.addAll(jsonObject) }

    /** The response decoded as a bitmap. */
    fun asBitmap(): AwaitCall<Bitmap> = AwaitCall(this, Parser { response ->
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        response.body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Not an image: ${response.request.url}")
    })

    /** The OkHttp call for this request, after the param assembly hook has run. */
    fun newCall(): Call {
        val assembled = onParamAssembly?.apply(param) ?: param
        val request = assembled.buildRequest(domain)
        if (debug) Log.d("RxHttp", "${request.method} ${request.url}")
        return client.newCall(request)
    }

    companion object {
        private var debug = false
        private var domain: String? = null
        private var onParamAssembly: Function<Param<*>, Param<*>>? = null
        internal var responseParser: ((Type) -> Parser<*>)? = null
        /**
         * Always a plain OkHttpClient() built on first use in this stub; RxHttp itself can be
         * initialised with a client that the app configures.
         */
        private val client by lazy { OkHttpClient() }

        @JvmStatic
        fun get(url: String, vararg formatArgs: Any?) = RxHttp(NoBodyParam(format(url, formatArgs), Method.GET))

        @JvmStatic
        fun postJson(url: String, vararg formatArgs: Any?) = RxHttp(JsonParam(format(url, formatArgs), Method.POST))

        private fun format(url: String, args: Array<out Any?>) = if (args.isEmpty()) url else String.format(url, *args)

        @JvmStatic
        fun setDebug(debug: Boolean) {
            this.debug = debug
        }

        /** Base url that relative urls (`api/...`) are joined to. */
        @JvmStatic
        fun setDomain(domain: String) {
            this.domain = domain
        }

        /** Runs on every request just before it is sent (common headers, parameters). */
        @JvmStatic
        fun setOnParamAssembly(onParamAssembly: Function<Param<*>, Param<*>>?) {
            this.onParamAssembly = onParamAssembly
        }

        /** The parser `awaitResponse<T>()` uses, made for the wanted type. */
        @JvmStatic
        fun setResponseParser(factory: (Type) -> Parser<*>) {
            responseParser = factory
        }
    }
}
