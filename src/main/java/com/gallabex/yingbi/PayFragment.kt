/*
 * Shows a pay button whose click calls PayTask.payV2 on an IO coroutine and wraps the returned map
 * in PayResult. On the success code it stores "payed" = "1" through SharePayed. It then switches
 * to the main thread to pop back to the previous screen, or shows the pay_failed toast if payment
 * did not succeed.
 */
package com.gallabex.yingbi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

var payButton: ImageView? = null

class PayFragment : Fragment() {
    private val orderInfo = "subject=print"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_pay, container, false)
        payButton = root.findViewById(R.id.pay_button)
        payButton?.setOnClickListener {
            val activity = requireActivity()
            CoroutineScope(Dispatchers.IO).launch {
                // The payV2 result is used at once as a map, so the call waits for the payment
                // flow; Dispatchers.IO keeps that wait off the main thread.
                val payResult = PayResult(PayTask(activity).payV2(orderInfo, true))
                // Only the exact status string "9000" counts as paid; any other value, or a map
                // without resultStatus, leads to the failure toast.
                val payed = payResult.resultStatus == "9000"
                if (payed) SharePayed.putString("payed", "1", activity)
                withContext(Dispatchers.Main) {
                    if (payed) {
                        findNavController().popBackStack()
                    } else {
                        Toast.makeText(activity, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        return root
    }
}
