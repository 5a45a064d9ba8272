// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

/** A response whose HTTP status is not 2xx. */
class HttpStatusCodeException(response: Response) :
    IOException("${response.code} ${response.message} (${response.request.url})") {
    val statusCode: String = response.code.toString()
}
