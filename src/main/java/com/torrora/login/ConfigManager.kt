/*
 * One shared instance holds flags that load copies from the manifest meta-data through
 * ConfigStore. Each flag is true only when its value reads as "true", and until load runs every
 * flag is false. Three flags are private behind getters; the public ones can still be changed
 * after load.
 */
package com.torrora.login

import android.content.Context

/** The SDK's switches, read from the game's settings at init. */
class ConfigManager private constructor() {
    @JvmField
    var directAutoLogin = false

    @JvmField
    var emailBindDisabled = false
    var useLogo = false
    var keepLandscapeLayout = false
    var useGooglePay = false
    private var autoLoginOff = false
    private var agreementShown = false
    private var facebookLargeBtn = false

    fun noAutoLogin() = autoLoginOff

    fun showLoginServicesAndPrivacyPolicy() = agreementShown

    fun showFacebookLargeBtn() = facebookLargeBtn

    fun load(context: Context) {
        directAutoLogin = ConfigStore.getBoolean(context, "DirectAutoLogin")
        emailBindDisabled = ConfigStore.getBoolean(context, "EmailBindDisabled")
        useLogo = ConfigStore.getBoolean(context, "UseLogo")
        keepLandscapeLayout = ConfigStore.getBoolean(context, "KeepLandscapeLayout")
        useGooglePay = ConfigStore.getBoolean(context, "UseGooglePay")
        // The setting NoAutoLogin lands in autoLoginOff and is read through noAutoLogin;
        // ShowAgreement likewise feeds showLoginServicesAndPrivacyPolicy.
        autoLoginOff = ConfigStore.getBoolean(context, "NoAutoLogin")
        agreementShown = ConfigStore.getBoolean(context, "ShowAgreement")
        facebookLargeBtn = ConfigStore.getBoolean(context, "FacebookLargeBtn")
    }

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
