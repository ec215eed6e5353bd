/*
 * Shows a web page in a WebView and allows printing it only when a paid flag is set. On view
 * creation an IO coroutine fetches a JSON status; a "payed" status stores "1" in SharePayed, and
 * either way the stored value sets the payed field. The print button then hands the WebView to the
 * system print service or navigates to the pay screen. A back-press callback steps back through
 * WebView history before letting the activity handle back.
 */
package com.gallabex.yingbi.page1

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.gallabex.yingbi.R
import com.gallabex.yingbi.SharePayed
import com.gallabex.yingbi.databinding.FragmentHomeBinding
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
class HomeFragment : Fragment() {
    private lateinit var firstWebView: WebView

    private var _binding: FragmentHomeBinding? = null

    private lateinit var settingButton: Button
    
    /**
     * Starts false and is set only by the network coroutine, so a click before that request
     * finishes, or after it fails, opens the pay screen even if a payment was already stored.
     */
    var payed = false
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private lateinit var homeViewModel: HomeViewModel

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        settingButton = root.findViewById(R.id.button_setting)
        settingButton.setOnClickListener{
            findNavController().navigate(R.id.settingFragment)
        }

        // 创建一个协程
        CoroutineScope(Dispatchers.IO).launch {
            val client = OkHttpClient()
            try {
                client.newCall(
                    Request.Builder()
                        .url("http://www.paycheck.example/panduanzhifu/yingbishufa.php?channel=huawei")
                        .build()
                ).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val servicedata = response.body?.string()
                    Log.d("aaa",servicedata.toString())
                    // A body without a string status field makes getString throw JSONException,
                    // which is caught below.
                    val status: String = JSONObject(servicedata).getString("status")
                    // For a "payed" status the flag is saved first, so the read below returns "1"
                    // and payed becomes true. For any other status the stored flag decides, so a
                    // payment recorded by PayFragment still allows printing.
                    if(status == "payed"){
                        SharePayed.putString("payed","1",requireContext())
                        val payedStr = SharePayed.getString("payed",requireContext())
                        Log.d("aaa",payedStr.toString())
                        // A null or blank stored value counts as unpaid; only the exact string "1"
                        // counts as paid, and any other stored value is unpaid.
                        if(payedStr == null || payedStr.isBlank()){
                            Log.d("aaa","没付费")
                            payed = false
                        }else{
                            if(payedStr == "1"){
                                Log.d("aaa","付费了")
                                payed = true
                            }else{
                                Log.d("aaa","没付费")
                                payed = false
                            }
                        }
                    }else{
                        val payedStr = SharePayed.getString("payed",requireContext())
                        Log.d("aaa",payedStr.toString())
                        if(payedStr == null || payedStr.isBlank()){
                            Log.d("aaa","没付费")
                            payed = false
                        }else{
                            if(payedStr == "1"){
                                Log.d("aaa","付费了")
                                payed = true
                            }else{
                                Log.d("aaa","没付费")
                                payed = false
                            }
                        }
                    }

                }
            }catch (e: IOException){

            }catch (e: JSONException){

            }
        }
        
        // File access, content access and JavaScript are set before loadUrl, so they already apply
        // to the first page load.
        firstWebView = root.findViewById(R.id.third_webview2)

        firstWebView.settings.allowFileAccess = true
        firstWebView.settings.allowContentAccess = true
        firstWebView.settings.javaScriptEnabled = true
        
        firstWebView.loadUrl("http://fonts.example/ziti/index.html")

        root.findViewById<Button>(R.id.button).setOnClickListener {
            // Example: if the server answered "payed", the click opens the print dialog; otherwise
            // it goes to payFragment. That screen pops back here on success, which recreates this
            // view, reruns the request and rereads the stored "1".
            if(payed){
                createWebPrintJob(firstWebView)
            }else{
                findNavController().navigate(R.id.payFragment)
            }
        }

        return root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* 启用 */) {
                override fun handleOnBackPressed() {
                    // The callback is tied to viewLifecycleOwner, so it is removed with the view.
                    // Once WebView history runs out, it disables itself and dispatches back again
                    // so default handling runs; it stays disabled for the rest of this view's
                    // life.
                    if (firstWebView.canGoBack()) {
                        firstWebView.goBack()
                    } else {
                        isEnabled = false
                        activity?.onBackPressed()
                    }
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )
    }
    
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    
    private fun captureWebView(webView: WebView) {
        val wvScale = webView.scale
        
        val total = (webView.contentHeight * wvScale).toInt()
        
        val bitmap: Bitmap = Bitmap.createBitmap(webView.width, total, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        webView.scrollY = 0
        webView.draw(canvas)
        
        saveBitmapToFile(bitmap)
    }
    
    private fun saveBitmapToFile(bitmap: Bitmap) {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "webViewScreenshot_${System.currentTimeMillis()}.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        
        val contentResolver = requireContext().contentResolver
        val imageUri: Uri? = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        
        try {
            if (imageUri == null) {
                Log.e("HomeFragment", "Failed to create new MediaStore record.")
                return
            }
            
            val outputStream: OutputStream? = contentResolver.openOutputStream(imageUri)
            outputStream?.use {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) {
                    throw IOException("Failed to save bitmap.")
                }
            } ?: throw IOException("Failed to get output stream.")
            
            Log.d("HomeFragment", "Image saved to gallery: $imageUri")
        } catch (e: Exception) {
            Log.e("HomeFragment", "Error saving image to gallery", e)
        }
    }
    
    private fun createWebPrintJob(webView: WebView) {
        val printManager = requireActivity().getSystemService(Context.PRINT_SERVICE) as PrintManager
        
        // The adapter prints the page currently loaded in the WebView. The default PrintAttributes
        // leave paper and layout choices to the system print dialog.
        val printAdapter = webView.createPrintDocumentAdapter("Document")
        
        // The job name is the app_name string followed by " Document".
        val jobName = getString(R.string.app_name) + " Document"
        
        val printAttributes = PrintAttributes.Builder().build()
        
        printManager.print(jobName, printAdapter, printAttributes)
        
    }

}
