package com.lorvitix.us.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.io.Serializable

/**
 * 本地数据
 */
@Entity(tableName = "detail")
data class LocalThemeDetail(
        @ColumnInfo(name = "img_json") @TypeConverters(Converter::class) val demoImgJson: List<String>,
        @ColumnInfo(name = "theme_icon") val file: String,
        @ColumnInfo(name = "file_size") val fileSize: Float,
        @PrimaryKey @ColumnInfo(name = "theme_id") val id: Long,
        @ColumnInfo(name = "theme_introduction") val introduction: String,
        @ColumnInfo(name = "theme_name") val name: String
) : Serializable
