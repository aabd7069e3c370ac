/*
 * Checks that QuickGameManager.init fills InitData, the product config, the agreement and the
 * Google Play key from the server's answer, and that it reports failure when no server answers.
 */
package com.torrora

import com.torrora.android.sdk.http.bean.InitData
import com.torrora.login.GooglePayHelper
import com.torrora.login.LoginTypeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreTest : SdkTest() {
    @Test
    fun initFillsTheFlagsAndConfigFromTheServer() {
        // These three types turn on e-mail, Google and Telegram logins and leave guest and
        // Facebook off.
        server.loginTypes = listOf("13", "8", "32")
        server.trashTime = 7
        init()
        assertEquals("init true ", calls[0])
        assertTrue(InitData.showEmailLogin && InitData.showGoogleLogin && InitData.showTelegramLogin)
        assertFalse(InitData.showGuestLogin || InitData.showFBLogin)
        assertEquals(7, LoginTypeManager.getInitData().productConfig.trashTime)
        assertEquals(server.agreementUrl, LoginTypeManager.getAgreement()?.agreement)
        assertEquals(server.publicKey, GooglePayHelper.publicKey)
    }

    @Test
    fun initWithoutAServerReportsFailure() {
        // Stopping the server first makes the init request fail; only the "init false" prefix is
        // checked, and the whole entry is the assertion's message.
        server.stop()
        init()
        assertTrue(calls[0], calls[0].startsWith("init false"))
    }
}
