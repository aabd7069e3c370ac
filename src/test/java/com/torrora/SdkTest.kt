package com.torrora

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.login.LoginTypeManager
import com.torrora.login.SdkCallbackRegistry
import com.torrora.stub.SdkServerStandIn
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shared start for the tests: the server stand-in, a game activity, the SDK's init and waiting. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    val server = SdkServerStandIn()
    lateinit var game: Activity
    /** What the game heard: "init true ...", "login 1 <username>", "logout", "pay failed ...". */
    val calls = ArrayList<String>()

    @Before
    fun startGame() {
        server.start()
        LoginTypeManager.clear()
        SdkCallbackRegistry.setSdkCallback(null)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        server.stop()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** The game's settings (its manifest meta-data) and QuickGameManager.init, until init answered. */
    fun init(vararg settings: Pair<String, String>) {
        val before = calls.size
        RuntimeEnvironment.getApplication().applicationInfo.metaData = Bundle().apply {
            putString("SDK_Server_Url", server.url)
            settings.forEach { putString(it.first, it.second) }
        }
        QuickGameManager.getInstance().init(game, object : QuickGameManager.SDKCallback {
            override fun onInitFinished(success: Boolean, message: String) {
                calls.add("init $success $message")
            }

            override fun onLoginFinished(data: QGUserData?, userHolder: QGUserHolder?) {
                calls.add("login ${userHolder?.stateCode} ${data?.username}")
            }

            override fun onLogout() {
                calls.add("logout")
            }

            override fun onGooglePlaySub(inAppPurchaseData: String?, dataSignature: String?, success: Boolean, isSub: Boolean) {}
        })
        waitFor { calls.size > before }
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    /** Creates the activity that [from] started last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    fun openLogin(): HWLoginActivity {
        QuickGameManager.getInstance().login(game)
        return next(game)
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) = assertTrue(shadowOf(activity.findViewById<View>(id)).checkedPerformClick())

    val toast: String? get() = ShadowToast.getTextOfLatestToast()

    /** Runs the main looper, its clock moving on (timers, self-closing dialogs), until the condition holds. */
    fun until(condition: () -> Boolean) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); condition() }

    /** Logs in on the login page: as [email], or as a guest when it is null; then waits for the outcome. */
    fun logIn(email: String?, password: String = "", page: HWLoginActivity = openLogin()) = page.also {
        ShadowToast.reset()
        if (email == null) click(page, R.id.ll_guest_login_new) else {
            type(page, R.id.et_account, email)
            type(page, R.id.et_password, password)
            click(page, R.id.btn_login)
        }
        until { page.isFinishing || toast != null }
    }

    /** The dialog on show (not the loading one), once there is one. */
    fun dialog(): AlertDialog {
        until { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it.isShowing && it !is ProgressDialog } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }
}
