/*
 * Offers a guest three choices, each forwarded to the Callback given to setCallback; the e-mail
 * button is hidden when emailBindDisabled is true at view creation. Back, and a successful return
 * from request 507, both end in onSkip.
 */
package com.torrora.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R

/** Suggests to a guest to bind an e-mail, open the user centre, or skip. */
class GuestBindFragment : PageFragment() {
    interface Callback {
        fun onOpenUserCenter()
        fun onBindEmail()
        fun onSkip()
    }

    @JvmField
    var emailBindDisabled = false
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_guest_bind, container, false)
        val bindEmail = view.findViewById<View>(R.id.bt_bind_email)
        // The flag is read only here, so it must be set before the view is created to take effect.
        bindEmail.visibility = if (emailBindDisabled) View.GONE else View.VISIBLE
        bindEmail.setOnClickListener { callback?.onBindEmail() }
        view.findViewById<View>(R.id.bt_user_center).setOnClickListener { callback?.onOpenUserCenter() }
        view.findViewById<View>(R.id.bt_skip).setOnClickListener { callback?.onSkip() }
        return view
    }

    /** BindEmailActivity's answer (request 507): a bind that succeeded finishes the login as Skip does. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 507 && resultCode == Activity.RESULT_OK) callback?.onSkip()
    }

    override fun onBackPressed(): Boolean {
        callback?.onSkip()
        // Returning true tells BackPressHelper the page handled back, so the activity does not act
        // on it too.
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() = GuestBindFragment()

        @JvmStatic
        fun canShow(activity: Activity) = !activity.isFinishing && !activity.isDestroyed
    }
}
