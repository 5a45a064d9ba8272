/*
 * Theme category with a numeric id and a non-null name.
 */
package com.lorvitix.us.model.theme

data class ThemeCategoryBean(
    val id: Int,
    val name: String,
)
