/*
 * Full theme detail; every field is required except demoImgJson, a mutable list of strings.
 */
package com.lorvitix.us.model.theme

data class ThemeDetailBean(
    val androidFile: String, // 皮肤包下载地址
    val androidFileSize: Float,
    val coverImg: String,
    val demoImgJson: MutableList<String>?,
    val id: String,
    val introduction: String,
    val name: String,
)
