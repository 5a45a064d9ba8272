package com.lorvitix.us.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 本地主题对象
 */
@Entity(tableName = "theme")
data class LocalTheme(
        @PrimaryKey(autoGenerate = true) val id: Int,
        @ColumnInfo(name = "theme_id") val themeId: String,
        @ColumnInfo(name = "theme_file_url") val themeImg: String,
        @ColumnInfo(name = "theme_introduction") val introduction: String,
        @ColumnInfo(name = "theme_name") val themeName: String,
) : Serializable
