/*
 * Stores string flags in the private "default" SharedPreferences file. The file is opened lazily
 * from the first Context passed in, and that instance is kept. putString skips null or blank
 * values and writes synchronously with commit; getString returns null for a blank key or a missing
 * entry.
 */
package com.gallabex.yingbi

import android.content.Context
import android.content.SharedPreferences

object SharePayed {

    private var sps : SharedPreferences? = null

    private fun getSps(context: Context): SharedPreferences {
        if (sps == null) {
            sps = context.getSharedPreferences("default", Context.MODE_PRIVATE)
        }
        return sps!!
    }

    fun putString(key: String,value: String?, context: Context) {
        if (value == null || value.isBlank()) {
            return
        }
        val editor =  getSps(context).edit()
        editor.putString(key,value)
        editor.commit()
    }

    fun getString(key: String, context: Context): String? {
        if (key.isBlank()) {
            return null
        }
        return getSps(context).getString(key, null)
    }
}
