/*
 * Wraps one SharedPreferences file and stores values by key: strings and primitives natively,
 * other objects as Gson JSON, lists as JSON arrays, maps as JSON objects, and Serializable beans
 * as Base64 text of Java serialization. Every accessor lives in the companion and reads the shared
 * sp field, so getInstance must run before any of them or the lateinit access throws. Type
 * handling is chosen from the runtime simple class name of the value or default passed in. Writes
 * use apply(), so the Boolean results only say whether the value was staged in the editor.
 */
package com.lorvitix.us.utils.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class SharedPreferencesUtil {
    /**
     * Assigning the companion's sp here is the only place the preferences file is bound.
     */
    private constructor(context: Context, name:String){
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    companion object {
        /**
         * Non-null after the first getInstance call, which makes later calls no-ops.
         */
        private var spUtil: SharedPreferencesUtil? = null
        lateinit var sp:SharedPreferences
        private set

        /**
         * Only the first call's name takes effect; a later call with another name leaves sp
         * pointing at the first file.
         */
        fun getInstance(context: Context, name: String){
            if (spUtil == null){
                spUtil = SharedPreferencesUtil(context,name)
            }
        }
        fun putValue(key:String?, value: Any):Boolean{
            val edit = sp.edit()
            // A Kotlin Int passed as Any is boxed to java.lang.Integer, so 5 matches "Integer" and
            // goes to putInt; a Double such as 1.5 has simple name "Double", falls to the JSON
            // branch and is stored as the string "1.5".
            val result = when(value.javaClass.simpleName){
                "String" -> {
                    try {
                        edit.putString(key, (value as String))
                        true
                    } catch (e:Exception){
                        e.printStackTrace()
                        false
                    }
                }
                "Integer" -> {
                    try {
                        edit.putInt(key, (value as Int))
                        true
                    } catch (e:Exception){
                        e.printStackTrace()
                        false
                    }
                }
                "Long" -> {
                    try {
                        edit.putLong(key, (value as Long))
                        true
                    } catch (e:Exception){
                        e.printStackTrace()
                        false
                    }
                }
                "Float" -> {
                    try {
                        edit.putFloat(key, (value as Float))
                        true
                    } catch (e:Exception){
                        e.printStackTrace()
                        false
                    }
                }
                "Boolean" -> {
                    try {
                        edit.putBoolean(key, (value as Boolean))
                        true
                    } catch (e:Exception){
                        e.printStackTrace()
                        false
                    }
                }
                else -> {
                    try {
                        val jsStr = Gson().toJson(value)
                        edit.putString(key, jsStr)
                        true
                    } catch (e:Exception){
                        e.printStackTrace()
                        false
                    }
                }
            }
            // apply() runs even when a branch failed, in which case nothing was put for the key.
            edit.apply()
            return result
        }

        // 非基本类型按默认值的类型从JSON解析，未存储时返回默认值，出错时返回null
        fun <T>getValue(key:String?, defaultValue:Any):T{
            return try {
                // The default's class picks the getter, so a default of 0L reads with getLong; a
                // key stored with another type makes the getter throw, which lands in the catch
                // below.
                when(defaultValue::class.java.simpleName){
                    "String" -> sp.getString(key,(defaultValue as String)) as T
                    "Integer" -> sp.getInt(key, (defaultValue as Int)) as T
                    "Long" -> sp.getLong(key, (defaultValue as Long)) as T
                    "Float" -> sp.getFloat(key, (defaultValue as Float)) as T
                    "Boolean" -> sp.getBoolean(key, (defaultValue as Boolean)) as T
                    else -> {
                        val gson = Gson()
                        val string = sp.getString(key, "")
                        // An absent key reads as "", which returns the default rather than parsing
                        // JSON.
                        if (string!=null && string.isNotEmpty()) {
                            gson.fromJson(string,defaultValue::class.java) as T
                        } else {
                            defaultValue as T
                        }
                    }
                }
            } catch (e:Exception){
                e.printStackTrace()
                null as T
            }
        }

        fun <T>putListData(key: String?, list:List<T>):Boolean{
            // The first element decides how every element is added, so an empty list throws here
            // before the try, and a mixed list such as ["a", 1] fails its cast inside the try,
            // returning false with nothing put.
            val simpleName = list[0]!!::class.java.simpleName
            val edit = sp.edit()
            var result = true
            val jo = JsonArray()
            try {
                when(simpleName){
                    "String" -> for (s in list) { jo.add(s as String)}
                    "Integer" -> for (s in list) {jo.add(s as Int)}
                    "Long" -> for (s in list) {jo.add(s as Long)}
                    "Float" -> for (s in list) {jo.add(s as Float)}
                    "Boolean" -> for (s in list) {jo.add(s as Boolean)}
                    else -> {
                        val gson = Gson()
                        for (s in list) {
                            jo.add(gson.toJsonTree(s))
                        }
                    }
                }
                edit.putString(key,jo.toString())
            }catch (e:Exception){
                result = false
                e.printStackTrace()
            }
            edit.apply()
            return result
        }

        /**
         * Same steps and result as putListData.
         */
        fun <T>putListsData(key: String?, list:List<T>):Boolean{
            val simpleName = list[0]!!::class.java.simpleName
            val edit = sp.edit()
            var result = true
            val jo = JsonArray()
            try {
                when(simpleName){
                    "String" -> for (s in list) { jo.add(s as String)}
                    "Integer" -> for (s in list) {jo.add(s as Int)}
                    "Long" -> for (s in list) {jo.add(s as Long)}
                    "Float" -> for (s in list) {jo.add(s as Float)}
                    "Boolean" -> for (s in list) {jo.add(s as Boolean)}
                    else -> {
                        val gson = Gson()
                        for (s in list) {
                            jo.add(gson.toJsonTree(s))
                        }
                    }
                }
                edit.putString(key,jo.toString())
            }catch (e:Exception){
                result = false
                e.printStackTrace()
            }
            edit.apply()
            return result
        }

        //读取列表
        fun <T> getListData(key: String?, cls: Class<T>?): List<T> {
            val list = ArrayList<T>()
            val strJson = sp.getString(key, "")
            // A missing or empty value returns an empty list; a stored value that is not a JSON
            // array throws from asJsonArray and is not caught here.
            if (strJson != "" && strJson != null && strJson.isNotEmpty()) {
                val gson = Gson()
                val jsonArray = JsonParser().parse(strJson).asJsonArray
                for (jsonObject in jsonArray) {
                    // Each element is converted separately with the given class, so objects saved
                    // by putListData come back as cls instances rather than Gson's generic maps.
                    list.add(gson.fromJson(jsonObject, cls))
                }
            }
            return list
        }


        //存入Map
        fun <K: Any,V>putHashMapData(key: String?, map: Map<K,V>?):Boolean{
            val edit = sp.edit()
            val result = try {
                // Gson writes map keys as strings, so a key of 1 is saved as "1", and a null map
                // is saved as the text "null".
                edit.putString(key,Gson().toJson(map))
                true
            }catch (e:Exception){
                e.printStackTrace()
                false
            }
            edit.apply()
            return result
        }

        fun <V>getHashMapData(key: String?, clsV: Class<V>?):HashMap<String,V>? {
            val datasStr = sp.getString(key, "")
            val dataMap = HashMap<String,V>()
            val gson = Gson()
            val jsonObject = try {
                // Stored text that is not a JSON object, including the "null" written for a null
                // map, makes asJsonObject throw IllegalStateException, which returns null instead
                // of an empty map.
                val jsonElement = JsonParser.parseString(datasStr ?: "") ?: return null
                jsonElement.asJsonObject ?: return null
            }catch (e:IllegalStateException){
                return null
            }
            jsonObject.entrySet().forEach {
                val key = it.key
                val value = it.value
                // Values are converted one by one to clsV; keys stay strings whatever type they
                // had when saved.
                dataMap[key] = gson.fromJson(value,clsV)
            }
            // Logs the whole stored object at error level on every successful read.
            Log.e("SharedPreferencesUtil", jsonObject.toString())
            return dataMap
        }

        //存入实现了Serializable接口的bean实现类
        fun putBean(key: String?, obj: Any?) {
            // A null obj is not Serializable, so it also takes the throwing branch.
            if (obj is Serializable) {
                // 判断obj是否是Serializable的子类
                // 实现系列化存储对象
                try {
                    val baos = ByteArrayOutputStream()
                    val oos = ObjectOutputStream(baos)
                    oos.writeObject(obj)
                    // Base64.DEFAULT output includes line breaks, which the text stores unchanged.
                    val objectVal = String(Base64.encode(baos.toByteArray(), Base64.DEFAULT))
                    sp.edit().putString(key, objectVal).apply()
                } catch (e: IOException) {
                    // An IOException from serialization is only printed, and the key keeps its
                    // previous value.
                    e.printStackTrace()
                }
            } else {
                // 必须是实现Serializable的引用类型的子类
                throw IllegalArgumentException("the obj must implement Serializable")
            }
        }
        // 获取对象
        fun <T> getBean(key: String?): T? {
            try {
                val objectBase64 = sp.getString(key, "")
                // An absent key reads as "", giving null without attempting to decode.
                if ("" == objectBase64){
                    return null
                }
                val obj = Base64.decode(objectBase64!!.toByteArray(), Base64.NO_PADDING)

                val bais = ByteArrayInputStream(obj)
                val ois = ObjectInputStream(bais)
                // The cast to T is unchecked, so a wrong type shows up only where the caller uses
                // the result.
                return ois.readObject() as T
            }catch (e:Exception){
                // Any decode or deserialization failure is printed and reported as null.
                e.printStackTrace()
                return null
            }
        }

        fun removeAll(){
            val edit = sp.edit()
            // Clears every key in the one file sp was opened on, not other preference files.
            edit.clear()
            edit.apply()
        }

        fun removeKey(key:String?){
            val edit = sp.edit()
            edit.remove(key)
            edit.apply()
        }
    }
}
