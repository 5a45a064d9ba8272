// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.param

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** One request: url, method, headers and the added parameters. */
abstract class Param<P : Param<P>>(val url: String, private val mMethod: Method) {
    private val headers = Headers.Builder()
    protected val params = LinkedHashMap<String, Any?>()

    fun getMethod(): Method = mMethod

    @Suppress("UNCHECKED_CAST")
    private fun self(): P = this as P

    fun addHeader(key: String, value: String): P {
        headers.add(key, value)
        return self()
    }

    fun add(key: String, value: Any?): P {
        params[key] = value
        return self()
    }

    /** Adds every field of a JSON object. */
    fun addAll(jsonObject: String): P {
        val element = if (jsonObject.isBlank()) null else JsonParser.parseString(jsonObject)
        if (element != null && element.isJsonObject) {
            element.asJsonObject.entrySet().forEach { (key, value) -> params[key] = value }
        }
        return self()
    }

    protected abstract fun buildBody(): RequestBody?

    /** Relative urls are joined to [domain]. */
    fun buildRequest(domain: String?): Request {
        val absolute = if (url.startsWith("http://") || url.startsWith("https://")) url else {
            checkNotNull(domain) { "No domain set for the relative url $url: call RxHttp.setDomain" }
            domain.trimEnd('/') + "/" + url.trimStart('/')
        }
        val httpUrl = absolute.toHttpUrl().newBuilder()
        val body = buildBody()
        if (body == null) {
            params.forEach { (key, value) ->
                if (value != null) {
                    val text = if (value is JsonElement && value.isJsonPrimitive) value.asString else value.toString()
                    httpUrl.addQueryParameter(key, text)
                }
            }
        }
        return Request.Builder().url(httpUrl.build()).headers(headers.build())
            .method(mMethod.name, body).build()
    }
}

/** Parameters go into the query string. */
class NoBodyParam(url: String, method: Method) : Param<NoBodyParam>(url, method) {
    override fun buildBody(): RequestBody? = null
}

/** Parameters go into a JSON object body (nulls left out). */
class JsonParam(url: String, method: Method) : Param<JsonParam>(url, method) {
    override fun buildBody(): RequestBody =
        Gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
}
