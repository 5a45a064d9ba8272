@file:JvmName("SAHttpUrlKt")

package com.lorvitix.us.net

/**
 * SAHttpUrl paths have no leading slash, so this base supplies it.
 */
const val baseDevelopUrl: String = "https://app-api.service.example/"
const val baseReleaseUrl: String = "https://app-api.service.example/"
