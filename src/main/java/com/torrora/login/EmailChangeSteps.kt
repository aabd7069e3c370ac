/*
 * The two steps of changing a bound e-mail, built on the shared layout hw_fragment_email_step. The
 * base fragment wires the send-code button to its own EmailPresenter and the submit button to
 * onNext, each acting only when its fields are non-empty, and shows the send result as a toast.
 * Step one passes the old address and its code to the activity's STEP_TWO. Step two reads them
 * from its arguments under "email" and "code" and sends both pairs to AccountApi.changeEmail.
 */
package com.torrora.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import org.json.JSONObject

/**
 * A step of EmailBindChangeActivity: an e-mail, a code sent to it, and the step's next action.
 * The code is sent by an EmailPresenter with the step's code type.
 */
abstract class EmailStepFragment(private val codeType: Int) : Fragment(), EmailPresenter.EmailView {
    protected lateinit var emailInput: EditText
    protected lateinit var codeInput: EditText
    /**
     * The presenter reports back through onCodeSent and onCodeError below, because this fragment
     * is its EmailView.
     */
    private val presenter = object : EmailPresenter(this@EmailStepFragment) {}

    abstract fun onNext(email: String, code: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_email_step, container, false)
        emailInput = view.findViewById(R.id.et_email)
        codeInput = view.findViewById(R.id.et_code)
        // Only code type 3 gets the step-one title; any other type gets the step-two title.
        view.findViewById<TextView>(R.id.tv_title).setText(
            if (codeType == 3) R.string.hw_email_change_step_one else R.string.hw_email_change_step_two)
        view.findViewById<View>(R.id.tv_send_code).setOnClickListener {
            val email = emailInput.text.toString().trim()
            if (!TextUtils.isEmpty(email)) presenter.sendEmailCode(email, codeType)
        }
        view.findViewById<View>(R.id.bt_submit).setOnClickListener {
            val email = emailInput.text.toString().trim()
            val code = codeInput.text.toString().trim()
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(code)) onNext(email, code)
        }
        return view
    }

    override fun onCodeSent(email: String, type: Int) =
        AgreementDialog.show(activity, R.string.gs_common_msg_send_code_successful)

    override fun onCodeError(email: String, type: Int, message: String) = AgreementDialog.show(activity, message)
}

/** Step one: the bound address (filled in) gets a code of type 3. */
class FirstStepFragment : EmailStepFragment(3) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The logged-in user's e-mail is filled in after the base view is built; with no user,
        // setText(null) leaves the field empty.
        emailInput.setText(LoginTypeManager.getUser()?.email)
        return view
    }

    override fun onNext(email: String, code: String) =
        (requireActivity() as EmailBindChangeActivity).showStep(EmailBindChangeActivity.STEP_TWO, email, code)
}

/** Step two: the new address gets a bind code (type 2); the server checks both codes and binds it. */
class SecondStepFragment : EmailStepFragment(2) {
    override fun onNext(email: String, code: String) {
        val args = requireArguments()
        // The old address and code go first, then the new ones; a missing argument throws here.
        AccountApi.changeEmail(args.getString("email")!!, args.getString("code")!!, email, code, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The toast is shown before the activity finishes; the toaster uses the
                // application context, so the toast outlives the activity.
                AgreementDialog.show(activity, R.string.sdk_bind_success)
                (activity as? EmailBindChangeActivity)?.finishWithOK()
            }

            override fun onFailed(error: ApiError) = AgreementDialog.show(activity, error.errorMessage)
        })
    }
}
