package com.torrora.login

import com.torrora.android.sdk.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/** A login page: it talks to its host and, while started, receives the SDK's LoginEvents. */
open class BaseFragment : PageFragment() {
    var callback: LoginHost? = null

    fun setLoginHost(host: LoginHost) {
        callback = host
    }

    fun dismissLoading() {
        (activity as? BaseActivity)?.dismissLoading()
    }

    /** Shows the message in place of an earlier one; "" only clears it. */
    fun resetLoginError(message: String) {
        AgreementDialog.toaster.show(requireContext(), message)
    }

    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (e: EventBusException) {
            // a page without @Subscribe methods
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
