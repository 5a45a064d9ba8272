// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.entity

/** Download progress: [progress] in percent (the sizes in bytes are not kept). */
class Progress(val progress: Int, currentSize: Long, totalSize: Long) {
    val isFinish: Boolean get() = progress == 100
}
