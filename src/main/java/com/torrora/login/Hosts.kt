package com.torrora.login

/** What the login pages ask of the activity that hosts them (HWLoginActivity). */
interface LoginHost {
    fun loginWithAccount(account: String, password: String)
    fun loginWithThirdParty(userOpenId: String, token: String?, accessToken: String, appToken: String, openType: String)
    fun loginAsGuest()
    fun showRegisterView()
    fun showResetFirstStep()
    fun showLoginTypeFragment(stateCode: Int)
    fun showLoginCancelled()
    fun showToast(msg: String?)
    fun onLoginExit()
}

interface LoginCallback {
    fun activateInviteCode(code: String)
    fun onLoginFinished()
}

interface RegisterHost {
    /** Sends an e-mail code of the given type (1 register, 4 reset password). */
    fun sendEmailCode(email: String, type: Int)
    fun registerAccount(email: String, password: String, confirmPassword: String, code: String)
    fun popFragmentBackStack()
    fun showLoginFragment()
}

interface ResetPasswordHost {
    fun sendEmailCode(email: String, type: Int)
    fun resetPassword(email: String, password: String, code: String)
    fun popFragmentBackStack()
}
