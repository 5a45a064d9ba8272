// Stand-in for Matisse (the one served fork is support-library based): only the members this app calls.
package com.zhihu.matisse.engine.impl

/** The system picker shows the thumbnails, so no image engine is used. */
class GlideEngine : com.zhihu.matisse.engine.ImageEngine
