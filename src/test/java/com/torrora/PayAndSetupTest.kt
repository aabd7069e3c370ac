/*
 * Covers paying through QuickGameManager up to the server's order and the upload of a purchase,
 * the stored purchase records, the set-up of third-party SDKs from manifest meta-data, head-image
 * loading and e-mail intents. The payment callback writes to calls in the same way as the SDK
 * callback, so a test waits for calls to grow. Solar Engine events, Tapjoy and AIHelp values are
 * read back from those libraries' static state after the SDK acted. imageUrl starts one local
 * server on first use, which then answers every path with a bundled PNG for the rest of the run.
 */
package com.torrora

import android.content.Intent
import android.content.Intent.EXTRA_CC
import android.content.Intent.EXTRA_EMAIL
import android.content.Intent.EXTRA_SUBJECT
import android.content.Intent.EXTRA_TEXT
import android.os.Looper
import android.widget.ImageView
import com.android.billingclient.api.Purchase
import com.reyun.solar.engine.SolarEngineManager
import com.reyun.solar.engine.infos.SEOrderEventModel
import com.reyun.solar.engine.infos.SEPurchaseEventModel
import com.sun.net.httpserver.HttpServer
import com.tapjoy.Tapjoy
import com.torrora.android.sdk.QuickGameManager
import com.torrora.login.EmailIntentHelper
import com.torrora.login.GooglePayHelper
import com.torrora.login.HeadImageCache
import com.torrora.login.PurchaseHelper
import net.aihelp.init.AIHelpSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.net.InetSocketAddress

/** A local HTTP URL (any path or query) whose body is a PNG image. */
val imageUrl: String by lazy {
    // The path is relative to the working directory, so the tests must run from the module
    // directory.
    val png = File("src/main/res/drawable/hw_logo.png").readBytes()
    // Port 0 lets the system choose a free port, which goes into the URL.
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).run {
        // The length is sent up front, so the body is exactly the PNG's bytes.
        createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        start()
        "http://127.0.0.1:${address.port}/logo.png"
    }
}

class PayAndSetupTest : SdkTest() {
    /**
     * Each outcome goes into calls as a line, so tests compare whole lists.
     */
    private val payment = object : QuickGameManager.QGPaymentCallback {
        override fun onPayFailed(productId: String?, orderId: String?, message: String?) { calls.add("pay failed $productId $orderId $message") }
        override fun onPaySuccess(productId: String?, orderId: String?, extraOrderId: String?, message: String?) { calls.add("pay ok $productId $orderId $extraOrderId") }
        override fun onPayCancel(productId: String?, orderId: String?, message: String?) { calls.add("pay cancel") }
    }

    private val solar get() = SolarEngineManager.getInstance()

    /**
     * The key names of the QG_Purchase preferences, one per saved entry.
     */
    private val purchases get() = game.getSharedPreferences("QG_Purchase", 0).all.keys

    /**
     * Action, data, to, cc, subject and text on one line; a missing extra prints as null.
     */
    private val Intent.mail get() = "$action $data ${getStringArrayExtra(EXTRA_EMAIL)?.toList()} ${getStringArrayExtra(EXTRA_CC)?.toList()} " +
        "${getStringExtra(EXTRA_SUBJECT)} ${getStringExtra(EXTRA_TEXT)}"

    @Test
    fun payCreatesTheOrderAndEndsInOnPayFailedWithoutPlayStore() {
        init()
        QuickGameManager.getInstance().pay(game, "gem100", "100 gems", 0.99, "USD", "G1", payment)
        // The init entry comes first, so a second entry is the payment outcome.
        waitFor { calls.size > 1 }
        // single() also checks that the payment made exactly one order.
        val (orderId, order) = server.orders.entries.single()
        // the real billing library's answer when no Play Store is installed
        assertEquals(listOf("init true ", "pay failed gem100 $orderId Billing service unavailable on device."), calls)
        assertEquals("G1 gem100 created", "${order["gameOrderNo"]} ${order["goodsId"]} ${order["status"]}")
        val event = solar.events.last() as SEOrderEventModel
        // The order event carries the game's order id, with the server's order number in
        // qk_order_no.
        assertEquals("G1 $orderId", "${event.orderId} ${event.customProperties["qk_order_no"]}")

        // On a device billing hands over the bought purchase; here the test does, and the server verifies it.
        val purchase = Purchase("""{"productId":"gem100","purchaseToken":"t","obfuscatedProfileId":"$orderId"}""", "sig")
        GooglePayHelper.uploadPayInfo(0.99, orderId, orderId, "gem100", "100 gems", "USD", purchase, emptyMap())
        waitFor { calls.size > 2 }
        // The upload reports success with the game order id as the extra id, and the server marks
        // the order paid.
        assertEquals("pay ok gem100 $orderId G1 paid", "${calls[2]} ${order["status"]}")
        assertEquals("G1", (solar.events.last() as SEPurchaseEventModel).orderId)
    }

    @Test
    fun consumeWithoutABillingConnectionRecordsTheOrderFinished() {
        init()
        // An empty order id leaves no entry: the set below holds only public_key next to QG7.
        PurchaseHelper.savePurchase("", "{}")
        PurchaseHelper.savePurchase("QG7", """{"productId":"gem100","purchaseToken":"t"}""")
        assertEquals(setOf("public_key", "QG7"), purchases)
        // Without a billing connection the order is still recorded as finished, which is waited
        // for below.
        PurchaseHelper.consumePurchase("QG7")
        waitFor { PurchaseHelper.isOrderFinished("QG7") }
        assertFalse(PurchaseHelper.isOrderFinished("QG8"))
        PurchaseHelper.removePurchase("QG7")
        // Removing QG7 drops its entry and leaves the finish_order record.
        assertEquals(setOf("public_key", "finish_order"), purchases)
    }

    @Test
    fun initSetsUpTheThirdPartySdksFromTheSettings() {
        QuickGameManager.getInstance().logout() // no game callback yet: the registry's fallback takes it
        init() // no Tapjoy or AIHelp key: both set-ups are skipped
        assertNull(Tapjoy.sdkKey ?: AIHelpSupport.appKey)
        calls.clear()
        init("Solar_AppKey" to "sk", "Solar_Log" to "true", "Solar_DebugModel" to "true", "Tapjoy_SDK_KEY" to "tk",
            "Tapjoy_ENABLE_LOGGING" to "true", "AIHelp_AppKey" to "ak", "AIHelp_Domain" to "help.test", "AIHelp_AppId" to "id")
        // Solar's config exists once Solar_AppKey is given.
        val config = solar.config!!
        // no solar_fb_appId string among the game's resources: no Facebook app id
        assertEquals("sk true true null", "${solar.appKey} ${config.logEnabled} ${config.debugModel} ${config.fbAppId}")
        // Tapjoy_ENABLE_LOGGING becomes the connect flag TJC_OPTION_ENABLE_LOGGING.
        assertEquals("tk {TJC_OPTION_ENABLE_LOGGING=true}", "${Tapjoy.sdkKey} ${Tapjoy.connectFlags}")
        assertEquals("ak help.test id", "${AIHelpSupport.appKey} ${AIHelpSupport.domain} ${AIHelpSupport.appId}")
    }

    @Test
    fun aHeadImageReachesTheViewAndABodyThatIsNoImageLeavesItAsItWas() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // decode as a device does: no image, no bitmap
        val head = ImageView(game)
        // The PNG from imageUrl decodes, so the view gets a drawable.
        HeadImageCache.loadHead(game, "$imageUrl?head", head)
        waitFor { head.drawable != null }
        val other = ImageView(game)
        HeadImageCache.loadHead(game, server.url + "/head.png", other) // the stand-in answers JSON
        waitFor { "/head.png" in server.requests }
        // The request has arrived; sleeping lets the background load end before idling runs
        // anything it posted to the main looper.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(other.drawable)
    }

    @Test
    fun emailIntentsCarryTheirExtrasAndAFailureShowsAsAMessage() {
        EmailIntentHelper.sendEmail(game, "help@example.test", "Title", "Body")
        assertEquals("${Intent.ACTION_SENDTO} mailto: [help@example.test] null Title Body", shadowOf(game).nextStartedActivity.mail)
        EmailIntentHelper.sendEmailWithCc(game, arrayOf("a@example.test"), arrayOf("c@example.test"), "", "")
        // An empty subject and text come out as null, so blank extras are left off the intent.
        assertEquals("${Intent.ACTION_SENDTO} mailto: [a@example.test] [c@example.test] null null", shadowOf(game).nextStartedActivity.mail)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // no mail app: startActivity throws
        EmailIntentHelper.sendEmail(game, "help@example.test", "Title", "Body")
        assertEquals(Intent.ACTION_SENDTO, toast) // the message of Robolectric's ActivityNotFoundException
    }
}
