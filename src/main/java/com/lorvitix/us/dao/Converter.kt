/*
 * Converts a list of strings to and from JSON text with the shared Gson, so Room can keep a list
 * field in one text column.
 */
package com.lorvitix.us.dao

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonSyntaxException

class Converter {
    @TypeConverter
    fun jsonToStringList(imgJson: String): List<String> {
        return try {
            GsonUtils.getGson().fromJson(imgJson, MutableList::class.java)
                    as List<String>
        } catch (e: JsonSyntaxException) {
            // Malformed JSON gives an empty list instead of throwing.
            ArrayList()
        }
    }

    @TypeConverter
    fun stringListToJson(imgList: List<String>?): String {
        return GsonUtils.getGson().toJson(imgList)
    }
}
