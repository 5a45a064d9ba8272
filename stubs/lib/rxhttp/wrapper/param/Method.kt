// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.param

/** HTTP method of a [Param]. */
enum class Method {
    /**
     * Only GET and POST; RxHttp's Method also has HEAD, PUT, PATCH and DELETE.
     */
    GET, POST;

    val isGet: Boolean get() = this == GET
    val isPost: Boolean get() = this == POST
}
