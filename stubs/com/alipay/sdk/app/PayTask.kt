// Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt): answers unpaid; only a test's own call sets answer.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to answer, "memo" to "", "result" to "")

    companion object {
        var answer = "6001"
    }
}
