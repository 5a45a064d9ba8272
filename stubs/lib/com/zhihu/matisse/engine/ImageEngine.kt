// Stand-in for Matisse (the one served fork is support-library based): only the members this app calls.
package com.zhihu.matisse.engine

/** Loads thumbnails for the picker grid. */
interface ImageEngine
