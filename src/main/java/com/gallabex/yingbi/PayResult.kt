/*
 * Copies the resultStatus, result and memo entries of a result map into string fields. A field
 * keeps its default when the map is null, lacks the key or maps it to null.
 */
package com.gallabex.yingbi

import android.text.TextUtils

class PayResult(result: Map<String, String>?) {
    var resultStatus = ""
    var result = ""
    private var memo = ""

    init {
        if (result == null) {
            memo = ""
        } else {
            for (key in result.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = result[key] ?: ""
                } else if (TextUtils.equals(key, "result")) {
                    this.result = result[key] ?: ""
                } else if (TextUtils.equals(key, "memo")) {
                    memo = result[key] ?: ""
                }
            }
        }
    }

    override fun toString(): String {
        // The fields are joined into one line, each wrapped in braces.
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
