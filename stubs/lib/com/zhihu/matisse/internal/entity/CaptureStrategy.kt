// Stand-in for Matisse (the one served fork is support-library based): only the members this app calls.
package com.zhihu.matisse.internal.entity

/** Where camera shots go: a public or app-private folder, shared through the FileProvider [authority]. */
class CaptureStrategy(isPublic: Boolean, authority: String)
