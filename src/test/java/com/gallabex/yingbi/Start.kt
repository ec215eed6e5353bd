/*
 * A single test starts the refusing pay-check server, then builds MainActivity through its full
 * lifecycle. It draws the laid-out decor view into an ARGB_8888 bitmap and writes it as a PNG at
 * quality 100. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.gallabex.yingbi

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import paycheck.PayCheckServer

/** The start: launches MainActivity under Robolectric as Android would and saves its window to target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        PayCheckServer.start()
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // createBitmap throws if the decor view has zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and a missing target folder makes
        // FileOutputStream throw.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
