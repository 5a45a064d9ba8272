/*
 * A doll category's id and display name.
 */
package com.lorvitix.us.model.photo

data class DollCategoryBean(
    val id: String,
    val name: String,
)
