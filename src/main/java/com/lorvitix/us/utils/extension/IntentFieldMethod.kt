/*
 * Reaches the hidden map behind an Intent's or a Bundle's extras through reflection, so callers
 * can read or change extras on the original object.
 */
package com.lorvitix.us.utils.extension

import android.content.Intent
import android.os.BaseBundle
import android.os.Bundle

/**
 * 反射取 Intent/Bundle 内部的 extras map，读写都作用在原对象上
 */
object IntentFieldMethod {
    /**
     * Each field is looked up once, on first use, and made accessible; getDeclaredField throws if
     * the platform lacks the field.
     */
    private val extrasField by lazy { Intent::class.java.getDeclaredField("mExtras").apply { isAccessible = true } }
    private val mapField by lazy { BaseBundle::class.java.getDeclaredField("mMap").apply { isAccessible = true } }

    /**
     * Returns null when the intent has no extras Bundle.
     */
    fun internalMap(intent: Intent): MutableMap<String, Any?>? =
        (extrasField.get(intent) as? Bundle)?.let { internalMap(it) }

    @Suppress("UNCHECKED_CAST")
    fun internalMap(bundle: Bundle): MutableMap<String, Any?>? {
        // size() unparcels the bundle, so mMap holds the values.
        bundle.size()
        return mapField.get(bundle) as? MutableMap<String, Any?>
    }
}
