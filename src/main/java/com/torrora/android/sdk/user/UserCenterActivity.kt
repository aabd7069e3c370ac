/*
 * Builds the user centre from the current player and the init data and routes each action. Bind
 * buttons go to BindChecker and password change to ChangePwdActivity. Deletion goes through
 * DestroyAccountFragment, which answers through this activity's onConfirm or onCancel. A confirmed
 * deletion asks the server and, on success, logs out through SDKImpl; a failure shows the server's
 * message in a dialog.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.login.AccountApi
import com.torrora.login.AgreementDialog
import com.torrora.login.ApiError
import com.torrora.login.BindChecker
import com.torrora.login.DestroyAccountFragment
import com.torrora.login.LoginTypeManager
import com.torrora.login.ResultCallback
import org.json.JSONObject

/** The user centre: binding per login type, change password, delete account. */
class UserCenterActivity : BaseActivity(), DestroyAccountFragment.DestroyAccountListener {
    /**
     * Maps an open type to its bind button label; types missing here, such as "1" for guest, get
     * no button.
     */
    private val providerNames = mapOf("13" to R.string.hw_bind_email, "6" to R.string.hw_bind_facebook,
        "8" to R.string.hw_bind_google, "9" to R.string.hw_bind_naver, "10" to R.string.hw_bind_x,
        "11" to R.string.hw_bind_line, "14" to R.string.hw_bind_vk, "16" to R.string.hw_bind_apple,
        "17" to R.string.hw_bind_playgame, "21" to R.string.hw_bind_taptap, "27" to R.string.hw_bind_tiktok,
        "31" to R.string.hw_bind_kakao)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_user_center)
        findViewById<TextView>(R.id.tv_title).text = LoginTypeManager.getUser()?.username
        val binds = findViewById<LinearLayout>(R.id.ll_binds)
        // One bind button per login type the game offers.
        for (type in LoginTypeManager.getInitData().loginTypes) {
            // Buttons follow the order of loginTypes; ["1", "13", "8"] gives an e-mail button,
            // then a Google one.
            val name = providerNames[type] ?: continue
            binds.addView(Button(this).apply {
                setText(name)
                tag = type
                setOnClickListener { BindChecker.bindCheck(type) }
            })
        }
        findViewById<View>(R.id.bt_change_password).setOnClickListener { ChangePwdActivity.start(this) }
        findViewById<View>(R.id.bt_delete_account).setOnClickListener {
            // On the back stack, so onCancel's popBackStack or the back key removes the fragment
            // again.
            supportFragmentManager.beginTransaction().replace(R.id.fl_content, DestroyAccountFragment(this))
                .addToBackStack(null).commit()
        }
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
    }

    override fun onConfirm() {
        // The loading view stays until one of the two answers below dismisses it.
        showLoading()
        AccountApi.deleteAccount(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                // SDKImpl.logout clears the player, posts the logout event and tells the game
                // through onLogout.
                SDKImpl.getInstance().logout()
            }

            override fun onFailed(error: ApiError) {
                dismissLoading()
                AgreementDialog.show(this@UserCenterActivity, error.errorMessage)
            }
        })
    }

    override fun onCancel() {
        supportFragmentManager.popBackStack()
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, UserCenterActivity::class.java))
    }
}
