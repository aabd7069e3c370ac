/*
 * Names each step of the login flow as a fixed event string and hands it, with an optional detail,
 * to the trace listener held by SdkCallbackRegistry. Callers only pick the method; the event names
 * the game receives are all defined here.
 */
package com.torrora.login

/** Trace events of the login flow, handed to the game's LoginEventTraceListener. */
object LoginTracker {
    /**
     * Looks the listener up on every call, so a listener registered after this object is first
     * used still gets the events.
     */
    private fun trace(event: String, detail: String? = null) =
        SdkCallbackRegistry.getLoginTraceListener().onEvent(event, detail)

    @JvmStatic fun onActivityStart() = trace("login_activity_start")
    @JvmStatic fun onActivityCreate() = trace("login_activity_create")
    @JvmStatic fun onAutoLoginCheck() = trace("auto_login_check")
    @JvmStatic fun onShowLoginView() = trace("login_view_show")
    fun trackLoginShow() = trace("login_page_show")
    fun trackLoginClose() = trace("login_page_close")
    fun trackGoogleClick() = trace("google_click")
    fun trackGoogleSuccess() = trace("google_success")
    fun trackGoogleCancel() = trace("google_cancel")
    fun trackGoogleError(message: String) = trace("google_error", message)
    fun trackFacebookClick() = trace("facebook_click")
    fun trackFacebookSuccess() = trace("facebook_success")
    fun trackFacebookCancel() = trace("facebook_cancel")
    fun trackFacebookError(message: String) = trace("facebook_error", message)
    fun trackAuthStart() = trace("auth_login_start")
    fun trackAuthSuccess() = trace("auth_login_success")
    fun trackAuthFailed(message: String) = trace("auth_login_failed", message)
    fun trackSessionStart() = trace("guest_login_start")
    fun trackSessionSuccess() = trace("guest_login_success")
    fun trackSessionFailed(message: String) = trace("guest_login_failed", message)
    fun trackPasswordStart() = trace("password_login_start")
    fun trackPasswordSuccess() = trace("password_login_success")
    fun trackPasswordFailed(message: String) = trace("password_login_failed", message)
    fun trackOpenLoginStart(openType: String) = trace("open_login_start", openType)
    fun trackThirdPartySuccess(openType: String) = trace("open_login_success", openType)
    /**
     * Joins both into one detail with a space, e.g. openType "8" and "Network error" give "8
     * Network error".
     */
    fun trackThirdPartyFailed(openType: String, message: String) = trace("open_login_failed", "$openType $message")
    fun trackBindStart() = trace("bind_email_start")
    fun trackBindSuccess() = trace("bind_email_success")
    fun trackBindFailed(message: String) = trace("bind_email_failed", message)
}
