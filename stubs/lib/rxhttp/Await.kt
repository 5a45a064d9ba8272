// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp

import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser

/** A request with the parser of its result, run by [await]. */
class AwaitCall<T>(private val http: RxHttp, private val parser: Parser<out T>) {
    /** Sends the request on Dispatchers.IO and parses the response there. */
    suspend fun await(): T = withContext(Dispatchers.IO) {
        http.newCall().execute().use { parser.onParse(it) }
    }
}

suspend fun <T> RxHttp.await(parser: Parser<out T>): T = AwaitCall<T>(this, parser).await()

/** Parsed with the parser given to [RxHttp.setResponseParser]. */
suspend inline fun <reified T : Any> RxHttp.awaitResponse(): T = awaitResponse(T::class.java)

suspend fun <T> RxHttp.awaitResponse(type: Type): T {
    val factory = checkNotNull(RxHttp.responseParser) { "awaitResponse needs RxHttp.setResponseParser" }
    @Suppress("UNCHECKED_CAST")
    return await(factory(type) as Parser<T>)
}

/**
 * Writes the body to [destPath] and returns it. [progress] gets each whole percent (on [scope]
 * when given) and a last 100 % with the written size.
 */
suspend fun RxHttp.awaitDownload(
    destPath: String,
    scope: CoroutineScope? = null,
    progress: suspend (Progress) -> Unit,
): String = withContext(Dispatchers.IO) {
    val report: (Progress) -> Unit = { p ->
        if (scope != null) scope.launch { progress(p) } else launch { progress(p) }
    }
    newCall().execute().use { response ->
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        val body = response.body ?: throw IOException("Empty body: ${response.request.url}")
        val total = body.contentLength()
        val file = File(destPath)
        file.parentFile?.mkdirs()
        var written = 0L
        var lastPercent = -1
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    written += read
                    val percent = if (total > 0) (written * 100 / total).toInt() else 0
                    if (percent in (lastPercent + 1)..99) {
                        lastPercent = percent
                        report(Progress(percent, written, total))
                    }
                }
            }
        }
        report(Progress(100, written, written))
    }
    destPath
}
