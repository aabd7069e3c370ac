/*
 * Runs the example game as one Robolectric test. Building GameActivity starts the server through
 * its field initializer, and its onCreate runs init, whose success opens the SDK login page. run
 * then adds an account, builds that page with waitForActivity, prints it with printViews and
 * submits the form. It then waits with waitFor, which runs the main looper until a condition holds
 * or ten seconds pass.
 */
package com.torrora.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torrora.android.sdk.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the example game under Robolectric (README: the start command) and prints what the SDK's
 * screens show: init against the server stand-in, the login page, an e-mail login.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {
    @Test
    fun run() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The account only has to exist before the login request below, so adding it after the
        // game has started is early enough.
        game.server.addAccount("player@example.test", "secret1")
        val login = waitForActivity(game)
        println("SDK screen ${login.javaClass.simpleName} shows:")
        printViews(login.window.decorView)
        login.findViewById<EditText>(R.id.et_account).setText("player@example.test")
        login.findViewById<EditText>(R.id.et_password).setText("secret1")
        println("player types player@example.test / secret1 and taps Log in")
        login.findViewById<View>(R.id.btn_login).performClick()
        // && binds tighter than ||, so the wait ends once the password login reached the server
        // and the login page is finishing, or as soon as any toast has been shown.
        waitFor { game.server.requests.contains("/v1/auth/passwordLogin") && login.isFinishing || ShadowToast.getLatestToast() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        game.server.stop()
    }

    private fun waitForActivity(game: GameActivity): Activity {
        var started: android.content.Intent? = null
        waitFor { shadowOf(game).peekNextStartedActivity().also { started = it } != null }
        // Robolectric records started activities but does not launch them, so the page is built
        // from its intent here.
        return Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun printViews(view: View, indent: String = "  ") {
        if (view.visibility != View.VISIBLE) return
        // Read-only texts print in brackets and fields as <hint: text>; the indent never deepens,
        // so the output is flat.
        if (view is TextView && view !is EditText && view.text.isNotEmpty()) println("$indent[${view.text}]")
        if (view is EditText) println("$indent<${view.hint}: ${view.text}>")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), indent)
    }
}
