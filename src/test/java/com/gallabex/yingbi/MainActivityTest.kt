/*
 * Robolectric tests that drive MainActivity through its bottom bar, WebView, pay screen, settings
 * screen and SharePayed storage. Before each test, the stored flags are wiped, the PayTask stub is
 * reset to a refused answer, and the refusing pay-check server is started. Each test then launches
 * a fresh activity. Click and back helpers flush the main looper after acting, so navigation has
 * settled before assertions run. waitFor covers work that finishes on real background threads.
 */
package com.gallabex.yingbi

import android.content.SharedPreferences
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.findNavController
import com.alipay.sdk.app.PayTask
import com.gallabex.yingbi.page1.HomeFragment
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import paycheck.PayCheckServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Getter, so each use fetches the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Calling getString first initialises SharePayed, so its private static sps field is set
        // before reflection reads it with get(null); renaming that field breaks every test here.
        SharePayed.getString("payed", context)
        val sps = SharePayed::class.java.getDeclaredField("sps").apply { isAccessible = true }.get(null)
        (sps as SharedPreferences).edit().clear().commit()
        // The companion var outlives a test, and payStoresFlagOnlyWhenPaid sets it to "9000", so
        // it is set back to the refused status here.
        PayTask.answer = "6001"
        // Touching the object runs its init, which starts the local server and points the http
        // proxy properties at it before any activity checks payment.
        PayCheckServer.start()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.destination() = findNavController(R.id.main_fragment).currentDestination!!.id

    /**
     * The NavHostFragment at main_fragment holds the shown destination as its child manager's
     * primary navigation fragment; each !! throws if nothing is shown.
     */
    private fun MainActivity.current() =
        supportFragmentManager.findFragmentById(R.id.main_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun MainActivity.payed() = (current() as HomeFragment).payed

    /**
     * Pending main-looper work, such as posted navigation, runs before the helper returns.
     */
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun MainActivity.back() = onBackPressedDispatcher.onBackPressed().also { idle() }

    /**
     * ZERO runs only tasks already due; a longer duration advances the paused clock, for example
     * to finish animations.
     */
    private fun idle(time: Duration = Duration.ZERO) = shadowOf(getMainLooper()).idleFor(time)

    /**
     * Polls every 10 ms, flushing the looper each time so results posted from background threads
     * are delivered, and fails with "timed out" once 10 seconds of wall time pass.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun startShowsHomeFullScreenWithBottomBar() {
        val activity = launch()
        val flags = activity.window.attributes.flags
        assertTrue(flags and FLAG_FULLSCREEN != 0 && flags and FLAG_KEEP_SCREEN_ON != 0)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(context.getColor(R.color.background), activity.window.statusBarColor)
        assertTrue(activity.destination() == R.id.homeFragment && activity.current() is HomeFragment)
        val bar = activity.findViewById<ViewGroup>(R.id.bottomBar)
        assertEquals(listOf("首页", "设置"), (0..1).map { (bar.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun bottomBarNavigatesAndMarksItem() {
        val activity = launch()
        val bar = activity.findViewById<ViewGroup>(R.id.bottomBar)
        bar.getChildAt(1).performClick()
        assertEquals(R.id.settingFragment, activity.destination())
        assertTrue(bar.getChildAt(1).isSelected && !bar.getChildAt(0).isSelected)
        bar.getChildAt(0).performClick()
        assertEquals(R.id.homeFragment, activity.destination())
        assertTrue(bar.getChildAt(0).isSelected && !bar.getChildAt(1).isSelected)
    }

    @Test
    fun bottomBarHidesAndShows() {
        val activity = launch()
        val bar = activity.findViewById<View>(R.id.bottomBar)
        activity.hideBottomNavigationView()
        // One simulated second lets the hide animation finish, leaving the bar shifted down by its
        // full height.
        idle(Duration.ofSeconds(1))
        assertTrue(bar.translationY == bar.height.toFloat() && !activity.isShowing)
        activity.showBottomNavigationView()
        idle(Duration.ofSeconds(1))
        assertTrue(bar.translationY == 0f && activity.isShowing)
    }

    @Test
    fun homeLoadsCalligraphyPage() {
        val webView = launch().findViewById<WebView>(R.id.third_webview2)
        assertEquals("http://fonts.example/ziti/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.run { javaScriptEnabled && allowFileAccess && allowContentAccess })
    }

    @Test
    fun payCheckRefusedFollowsStoredFlag() {
        ShadowLog.clear()
        val unpaid = launch()
        // Waits until the refused pay check has been logged under tag aaa, so payed is read after
        // the check has finished.
        waitFor { ShadowLog.getLogsForTag("aaa").any { it.msg == "没付费" } }
        assertFalse(unpaid.payed())
        // Although the server still refuses, a stored "1" makes the next launch report payed.
        SharePayed.putString("payed", "1", context)
        val paid = launch()
        waitFor { paid.payed() }
    }

    @Test
    fun printOpensPayScreenUnlessPaid() {
        val unpaid = launch()
        unpaid.click(R.id.button)
        assertEquals(R.id.payFragment, unpaid.destination())
        SharePayed.putString("payed", "1", context)
        val paid = launch()
        waitFor { paid.payed() }
        paid.click(R.id.button)
        // With the flag stored, the button stays on home and goes down the print path, whose log
        // mentions the print feature.
        assertTrue(paid.destination() == R.id.homeFragment && ShadowLog.getLogs().any { "android.software.print" in it.msg })
    }

    @Test
    fun settingsShowsStoredFlag() {
        val activity = launch()
        activity.click(R.id.button_setting)
        assertTrue(activity.current() is SettingFragment)
        assertEquals(context.getString(R.string.unpaid), (activity.current().view as TextView).text)
        SharePayed.putString("payed", "1", context)
        // Going back and reopening settings rebuilds SettingFragment, whose onCreateView reads the
        // flag stored after the first visit.
        activity.back()
        activity.click(R.id.button_setting)
        assertEquals(context.getString(R.string.payed), (activity.current().view as TextView).text)
    }

    @Test
    fun payStoresFlagOnlyWhenPaid() {
        val activity = launch()
        activity.click(R.id.button)
        activity.click(R.id.pay_button)
        // The reset "6001" answer must produce the pay_failed toast, keep the pay screen open and
        // store no flag.
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.pay_failed) }
        assertTrue(activity.destination() == R.id.payFragment && SharePayed.getString("payed", context) == null)
        // "9000" is the answer that succeeds: navigation returns home and "1" is stored.
        PayTask.answer = "9000"
        activity.click(R.id.pay_button)
        waitFor { activity.destination() == R.id.homeFragment }
        assertEquals("1", SharePayed.getString("payed", context))
        waitFor { activity.payed() }
    }

    @Test
    fun backGoesThroughWebViewHistoryFirst() {
        val activity = launch()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.third_webview2))
        // Two history entries let the first back call goBack on the WebView instead of leaving;
        // the second back finds no earlier page and finishes the activity.
        webView.pushEntryToHistory("http://fonts.example/ziti/index.html")
        webView.pushEntryToHistory("http://fonts.example/ziti/page2.html")
        activity.back()
        assertTrue(webView.goBackInvocations == 1 && !activity.isFinishing)
        activity.back()
        assertTrue(webView.goBackInvocations == 1 && activity.isFinishing)
    }

    @Test
    fun sharePayedIgnoresBlankValueAndKey() {
        // A blank value reads back as null, and a blank key gives null even while "payed" holds
        // "1".
        SharePayed.putString("payed", " ", context)
        assertNull(SharePayed.getString("payed", context))
        SharePayed.putString("payed", "1", context)
        assertNull(SharePayed.getString(" ", context))
    }
}
