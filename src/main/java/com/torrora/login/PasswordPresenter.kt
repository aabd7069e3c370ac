/*
 * Forwards a password change to AccountApi and turns the asynchronous outcome into one of two
 * PasswordView calls.
 */
package com.torrora.login

import org.json.JSONObject

/**
 * 密码修改的 Presenter。
 *
 * 调用 [AccountApi.changePassword] 修改账号密码。
 */
class PasswordPresenter(view: PasswordView) : BasePresenter<PasswordPresenter.PasswordView>(view) {

    /**
     * 提交密码修改请求。
     *
     * @param oldPassword 当前旧密码
     * @param newPassword 新密码
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        AccountApi.changePassword(oldPassword, newPassword, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                handleResult(result)
            }
            override fun onFailed(error: ApiError) {
                // The view is read with a safe call when the callback fires, so a null view drops
                // the message.
                view?.onError(error.errorMessage)
            }
        })
    }

    /**
     * The JSON body is not inspected; any success callback counts as a changed password.
     */
    private fun handleResult(result: JSONObject) {
        view?.onChangePasswordSuccess()
    }

    /** 密码修改结果回调接口。 */
    interface PasswordView {
        /** 密码修改成功。 */
        fun onChangePasswordSuccess()

        /** 密码修改失败。
         * @param msg 错误提示信息 */
        fun onError(msg: String)
    }
}
