/*
 * Declares Room access to the theme and detail tables: inserts replace any row with the same
 * primary key, deletes match rows by primary key, and lookups by theme id return null when nothing
 * matches.
 */
package com.lorvitix.us.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocalThemeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalTheme(localTheme: LocalTheme?)

    @Delete
    suspend fun deleteLocalTheme(localTheme: LocalTheme?)

    @Delete
    suspend fun deleteLocalThemeDetail(localThemeDetail: LocalThemeDetail?)

    /**
     * theme_id is not this table's key, so it may match several rows.
     */
    @Query("select * from theme where theme_id = :themeId")
    suspend fun getLocalThemeForId(themeId: String): LocalTheme?

    @Query("select * from detail where theme_id = :themeId")
    suspend fun getLocalDetailForId(themeId: String): LocalThemeDetail?

    @Query("select * from theme order by id ASC")
    suspend fun getLocalThemeList(): List<LocalTheme>
}
