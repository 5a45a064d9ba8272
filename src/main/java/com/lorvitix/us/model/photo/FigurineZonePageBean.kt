/*
 * One zone's id, image and name; the image and name may be null.
 */
package com.lorvitix.us.model.photo

data class FigurineZonePageBean(
    val id: String,
    val prefectureImg: String?,
    val prefectureName: String?,
)
