// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.entity

/** Download progress: [progress] in percent, sizes in bytes. */
class Progress(val progress: Int, val currentSize: Long, val totalSize: Long) {
    val isFinish: Boolean get() = progress == 100
}
