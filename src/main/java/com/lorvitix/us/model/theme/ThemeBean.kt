/*
 * Theme list item; only id is non-null, and the other three fields may be missing.
 */
package com.lorvitix.us.model.theme

data class ThemeBean(
    val coverImg: String?,
    val id: String,
    val introduction: String?,
    val name: String?,
)
