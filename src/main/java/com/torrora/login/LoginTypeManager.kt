package com.torrora.login

import com.torrora.android.sdk.bean.BindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData

/** The logged-in player and the server's init data. */
object LoginTypeManager {
    private var user: QGUserData? = null
    private var initData = InitData()

    fun isLoggedIn() = user != null

    fun getUser(): QGUserData? = user

    fun setUser(user: QGUserData?) {
        this.user = user
    }

    fun getInitData() = initData

    fun setInitData(data: InitData) {
        initData = data
        data.applyFlags()
    }

    fun getAgreement() = initData.agreement

    fun bindInfo() = BindInfo(user?.binds ?: emptyList())

    /** The bind page's result (1 bound, -1 failed, 0 left), handed to the game. */
    fun setStatus(status: Int) {
        SdkCallbackRegistry.getUserBindCallback().onBindStatusChanged(status)
    }

    fun clear() {
        user = null
    }
}
