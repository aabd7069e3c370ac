package com.torrora.login

/** EventBus message between the SDK's screens, e.g. "action.login_failed" or "action.logout". */
class LoginEvent @JvmOverloads constructor(val action: String, val message: String? = null)

/** A provider's sign-in result that comes back without a listener (Epic). */
class LoginMessageEvent(val openType: String, val resultCode: Int, val uid: String?, val token: String?, val error: String?)
