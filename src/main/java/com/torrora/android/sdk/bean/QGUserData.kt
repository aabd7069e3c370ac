package com.torrora.android.sdk.bean

/** The logged-in player, as the server sends it and as the game receives it. */
class QGUserData {
    var uid: String? = null
    var username: String? = null
    var token: String? = null
    var email: String? = null
    var isGuest = false
    var needActive = false

    /** Open types bound to the account ("13" e-mail, "8" Google, ...). */
    var binds: List<String> = emptyList()
}

/** Which login types are bound to the current account. */
class BindInfo(private val binds: List<String>) {
    val isBindEmail get() = "13" in binds
    val isBindFacebook get() = "6" in binds
    val isBindGoogle get() = "8" in binds
    val isBindNaver get() = "9" in binds
    val isBindTwitter get() = "10" in binds
    val isBindLine get() = "11" in binds
    val isBindVk get() = "14" in binds
    val isBindApple get() = "16" in binds
    val isBindPlay get() = "17" in binds
    val isBindTapTap get() = "21" in binds
    val isBindTikTok get() = "27" in binds
    val isBindKaKao get() = "31" in binds
}
