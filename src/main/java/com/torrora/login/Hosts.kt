package com.torrora.login

/** What the login pages ask of the activity that hosts them (HWLoginActivity). */
interface LoginHost {
    fun loginWithAccount(account: String, password: String)
    fun loginWithThirdParty(plantName: String, uid: String?, username: String, token: String, openId: String)
    /** Guest login. */
    fun requestVerificationCode()
    fun showRegisterView()
    fun showResetFirstStep()
    fun showLoginTypeFragment(stateCode: Int)
    fun showLoginCancelled()
    fun showToast(msg: String?)
    fun onLoginExit()
}

interface LoginCallback {
    /** Activates the account with an invite code. */
    fun requestSmsCode(phone: String)
    fun onLoginFinished()
}

interface RegisterHost {
    /** Sends an e-mail code of the given type (1 register, 4 reset password). */
    fun loginWithSmsCode(phone: String, code: Int)
    fun submitSecondaryForm(email: String, password: String, samePSW: String, token: String)
    fun popFragmentBackStack()
    fun showLoginFragment()
}

interface ResetPasswordHost {
    fun loginWithSmsCode(phone: String, code: Int)
    fun submitForm(email: String, password: String, token: String)
    fun popFragmentBackStack()
}
