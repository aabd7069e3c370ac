/*
 * Drives the SDK's banner screen and its two DMA consent screens under Robolectric, with banner
 * lists, errors and agreement links served by the local server set up in SdkTest. Each test calls
 * init first, then starts a screen through its launch helper and builds the intent the game
 * activity was asked to start, so that intent must be taken before anything else starts another
 * one. Consent outcomes are read back from the SDK_DMA_OPTION preferences through dma, and opened
 * links from the URL loaded by the WebActivity a screen started. Banner images come from imageUrl,
 * a local server answering every path with a PNG.
 */
package com.torrora

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.custom.banner.BannerActivity
import com.torrora.android.sdk.dma.DMAOptionUI2Activity
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

class BannerDmaTest : SdkTest() {
    /** The consent recorded in prefs SDK_DMA_OPTION/firebase (1 on, 0 off, -1 none). */
    private val dma get() = game.getSharedPreferences("SDK_DMA_OPTION", 0).getInt("firebase", -1)

    /**
     * launch only records a start intent on the game activity; the screen runs once Robolectric
     * builds that intent and takes it through setup to resumed.
     */
    private fun banner() = Robolectric.buildActivity(BannerActivity::class.java,
        shadowOf(game.also { BannerActivity.launch(it) }).nextStartedActivity).setup()

    /** The WebActivity that [from] opened last, and the URL its page loads. */
    private fun webUrl(from: Activity) = shadowOf(next<WebActivity>(from).findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun bannersShowTheirImagesOpenTheirLinksAndNotTodayKeepsThemClosed() {
        // Two banners, the second without an image; the single page asserted below shows that a
        // banner with no image gets no page.
        server.banners += "$imageUrl?banner" to "https://link.example.test/1"
        server.banners += null to "https://link.example.test/no-image"
        init()
        val screen = banner()
        val pager = screen.get().findViewById<ViewGroup>(R.id.banner_view)
        // Pages appear only after the banner answer is handled on the main looper, and the image
        // loads after that, so there is a wait for each.
        waitFor { pager.childCount > 0 }
        val page = pager.getChildAt(0) as ImageView
        waitFor { page.drawable != null }
        assertEquals(1, pager.childCount)
        // Clicking a page opens its link in a WebActivity, read back through webUrl.
        page.performClick()
        assertEquals("https://link.example.test/1", webUrl(screen.get()))
        // Ticking not-show-today before closing must stop the next launch, which the relaunch
        // after destroy checks.
        screen.get().findViewById<CheckBox>(R.id.cb_not_show_today).isChecked = true
        click(screen.get(), R.id.close_btn)
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        BannerActivity.launch(game)
        // The launch starts no activity at all, rather than one that closes itself.
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun noBannersOrAnAnswerWithoutAListCloseWithoutAMessageAndAServerErrorShowsIt() {
        // With no banners set, the list comes back empty: the screen closes and no toast appears.
        init()
        val empty = banner().get()
        waitFor { empty.isFinishing }
        assertNull(toast)
        // With an error message set, the screen closes and shows that message as a toast.
        server.bannerError = "Banners are resting"
        val failed = banner().get()
        waitFor { failed.isFinishing }
        assertEquals("Banners are resting", toast)
        var answer = "{\"code\":0}"
        // Port 0 lets the system pick a free port; the handler writes whatever answer holds when a
        // request arrives, so changing answer before each banner() changes the reply.
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        bare.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(answer.toByteArray()) } }
        // Rewriting SDK_Server_Url in the meta-data after init points the later banner requests at
        // this bare server.
        RuntimeEnvironment.getApplication().applicationInfo.metaData.putString("SDK_Server_Url", "http://127.0.0.1:${bare.address.port}")
        // The first reply has code 0 and no data field, the second data as an empty object; each
        // one must close the screen.
        for (data in listOf(null, "{}")) {
            if (data != null) answer = "{\"code\":0,\"data\":$data}"
            val screen = banner().get()
            waitFor { screen.isFinishing }
        }
        bare.stop(0)
    }

    @Test
    fun dmaPromptAcceptRecordsTrueSettingsOpensTheConfigAndBackRecordsFalse() {
        init()
        // Each call launches a new prompt and builds it from the intent the game recorded.
        fun prompt(): DMAOptionUI2Activity = next(game.also { DMAOptionUI2Activity.launch(it) })
        val accept = prompt()
        // btn_1 accepts: 1 is recorded and the prompt finishes.
        click(accept, R.id.btn_1)
        assertEquals(1, dma)
        assertTrue(accept.isFinishing)
        val back = prompt()
        // Back stores 0 rather than leaving the value at -1.
        back.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, dma)
        assertTrue(back.isFinishing)
        val settings = prompt()
        // btn_2 starts the config screen and finishes the prompt.
        click(settings, R.id.btn_2)
        assertEquals(DMAOptionUI2ConfigActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun dmaConfigShowsTheStateInBothTabsChangesItAndRecordsIt() {
        init()
        fun config(): DMAOptionUI2ConfigActivity = next(game.also { DMAOptionUI2ConfigActivity.launch(it) })
        var screen = config()
        // Idling after the click lets fragment transactions commit before tabs() reads them.
        fun tap(id: Int) = click(screen, id).also { shadowOf(Looper.getMainLooper()).idle() }
        // Lists every fragment as title and state, with "hidden " in front of hidden ones, joined
        // by comma and space; the second tab shown gives "hidden Measurement Off, Firebase Off".
        fun tabs() = screen.supportFragmentManager.fragments.joinToString { (if (it.isHidden) "hidden " else "") +
            it.requireView().run { "${findViewById<TextView>(R.id.tv_title).text} ${findViewById<TextView>(R.id.tv_state).text}" } }
        // The fragments are added only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Measurement On", tabs()) // nothing recorded yet: on
        // Back stores 0, so the reopened screen shows Off.
        screen.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, dma)
        screen = config()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Measurement Off", tabs())
        // tv_services switches to the second tab and hides the first.
        tap(R.id.tv_services)
        assertEquals("hidden Measurement Off, Firebase Off", tabs())
        // btn_2 turns both categories on.
        tap(R.id.btn_2)
        assertEquals("hidden Measurement On, Firebase On", tabs())
        // btn_1 turns both off again, as the next tab listing shows.
        tap(R.id.btn_1)
        tap(R.id.tv_catagories)
        assertEquals("Measurement Off, hidden Firebase Off", tabs())
        // The links open in a WebActivity with the privacy and agreement URLs from the init
        // answer.
        tap(R.id.tv_privacy)
        assertEquals(server.privacyUrl, webUrl(screen))
        tap(R.id.tv_agreement)
        assertEquals(server.agreementUrl, webUrl(screen))
        tap(R.id.btn_2)
        // btn_3 saves the state, here on after btn_2, and closes the screen.
        tap(R.id.btn_3)
        assertEquals(1, dma)
        assertTrue(screen.isFinishing)
    }
}
