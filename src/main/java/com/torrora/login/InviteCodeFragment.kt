/*
 * Collects an invite code and, once trimmed and non-empty, passes it to the host activity when
 * that activity implements LoginCallback; otherwise the tap does nothing. The activation result
 * comes back as a LoginEvent, received while the page is started through BaseFragment's EventBus
 * registration.
 */
package com.torrora.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.torrora.android.sdk.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The account needs activation: the player enters an invite code. */
class InviteCodeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
        val codeInput = view.findViewById<EditText>(R.id.et_invite_code)
        view.findViewById<View>(R.id.bt_submit).setOnClickListener {
            val code = codeInput.text.toString().trim()
            if (!TextUtils.isEmpty(code)) (activity as? LoginCallback)?.activateInviteCode(code)
        }
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        // Only the activation action is shown; other LoginEvents on the bus are ignored here.
        if ("action.active_invite_code" == event.action) {
            AgreementDialog.show(activity, event.message)
        }
    }
}
