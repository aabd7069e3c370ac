package com.torrora.android.sdk.innerbean

/** The last successful login on this device; authLogin is true when it used the saved token. */
class LastLoginInfo(
    val lastUserName: String,
    val lastAuthToken: String,
    val lastOpenType: String,
    val authLogin: Boolean
)
