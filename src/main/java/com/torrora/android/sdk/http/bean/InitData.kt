/*
 * Holds the server's init data as Gson fills it in AccountApi.init, and turns it into process-wide
 * show flags. applyFlags copies cdKeyLogin and tests loginTypes once per open type. The flags live
 * in the companion, so they reflect the last answer applied and stay false until applyFlags first
 * runs.
 */
package com.torrora.android.sdk.http.bean

/**
 * The server's init answer. The companion's flags say which login types the login page offers and
 * follow loginTypes (open types: "13" e-mail, "1" guest, "6" Facebook, "8" Google, ...).
 */
class InitData {
    var loginTypes: List<String> = emptyList()
    var cdKeyLogin = false
    var productConfig = ProductConfig()
    /**
     * Null until the server sends one; AccountApi.loadConfig replaces it later.
     */
    var agreement: Agreement? = null
    /**
     * AccountApi.init hands it to GooglePayHelper and also saves it in preferences.
     */
    var publicKey = ""

    class ProductConfig {
        var guestShowBind = false
        var trashTime = 0
        var closeBdMailVerify = false
    }

    class Agreement {
        var privacy: String? = null
        var agreement: String? = null
    }

    /**
     * For example, loginTypes ["13", "8"] turns on only the e-mail and Google flags and every
     * other type flag off; an empty list turns them all off.
     */
    fun applyFlags() {
        showCDKeyLogin = cdKeyLogin
        showEmailLogin = "13" in loginTypes
        showGuestLogin = "1" in loginTypes
        showFBLogin = "6" in loginTypes
        showGoogleLogin = "8" in loginTypes
        showNaverLogin = "9" in loginTypes
        showTwitterLogin = "10" in loginTypes
        showLineLogin = "11" in loginTypes
        showVKLogin = "14" in loginTypes
        showAppleLogin = "16" in loginTypes
        showPlayGameLogin = "17" in loginTypes
        showTapTapLogin = "21" in loginTypes
        showQooLogin = "24" in loginTypes
        showTiktok = "27" in loginTypes
        showKaKaoLogin = "31" in loginTypes
        showTelegramLogin = "32" in loginTypes
        showEpicLogin = "33" in loginTypes
    }

    companion object {
        var showCDKeyLogin = false
        var showEmailLogin = false
        var showGuestLogin = false
        var showFBLogin = false
        var showGoogleLogin = false
        var showNaverLogin = false
        var showTwitterLogin = false
        var showLineLogin = false
        var showVKLogin = false
        var showAppleLogin = false
        var showPlayGameLogin = false
        var showTapTapLogin = false
        var showQooLogin = false
        var showTiktok = false
        var showKaKaoLogin = false
        var showTelegramLogin = false
        var showEpicLogin = false
    }
}
