/*
 * Builds one shared Room database holding the theme and detail tables, and seeds a default theme
 * each time it opens. getDatabase creates the instance lazily under a lock and stores it in
 * INSTANCE. The open callback reads that stored instance and launches the check-and-insert on the
 * IO dispatcher in the caller's scope. If INSTANCE is still null when the database opens, seeding
 * is skipped.
 */
package com.lorvitix.us.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase

import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.getString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 主题数据库
 */
@Database(
        entities = [LocalThemeDetail::class, LocalTheme::class],
        version = 3,
        exportSchema = false
)
@TypeConverters(Converter::class)
abstract class ThemeDatabase : RoomDatabase() {
    abstract fun themeDao(): LocalThemeDao

    private class ThemeDatabaseCallback(private val scope: CoroutineScope) : Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            INSTANCE?.let { database ->
                scope.launch(Dispatchers.IO) {
                    val dao = database.themeDao()
                    // The default is inserted only when no theme row has theme id "1", so
                    // reopening the database does not duplicate it.
                    if (dao.getLocalThemeForId("1") == null) {
                        //插入默认主题
                        val theme = LocalTheme(
                            id = 0,
                            themeId = "1",
                            themeImg = "",
                            introduction = "",
                            themeName = getString(R.string.my_theme_default)
                        )
                        dao.insertLocalTheme(theme)
                    }
                }
            }
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: ThemeDatabase? = null
        fun getDatabase(scope: CoroutineScope): ThemeDatabase {
            // This path skips the lock once the instance exists. The second check inside the lock
            // stops two threads that both saw null from building two databases.
            INSTANCE?.let { return it }
            synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                                BaseApp.application,
                                ThemeDatabase::class.java,
                                "LocalTheme"
                        )
                        .addCallback(ThemeDatabaseCallback(scope))
                        .build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
