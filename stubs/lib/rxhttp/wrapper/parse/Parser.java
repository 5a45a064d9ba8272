// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.parse;

import java.io.IOException;

import okhttp3.Response;

/** Turns an OkHttp response into a value. */
public interface Parser<T> {
    T onParse(Response response) throws IOException;
}
