/*
 * Shows an account-deletion confirmation screen and reports the user's choice to a
 * DestroyAccountListener. If the product config's trashTime is positive, confirming hides the
 * screen's ll_root container and opens a non-cancelable dialog built from the same layout, with
 * text that states that time. The dialog's yes and no buttons dismiss it and then forward to
 * onConfirm or onCancel. Otherwise confirming calls onConfirm directly.
 */
package com.torrora.login

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

/**
 * 注销账号确认页面
 */
class DestroyAccountFragment(private val listener: DestroyAccountListener) : BaseSdkFragment() {
    override fun getLayoutId() = R.layout.qg_fragment_trash_account
    private var rootView: View? = null

    override fun bindViews(rootView: View) {
        // The field holds the inner ll_root view rather than the fragment root, so onConfirmClick
        // hides only that container.
        this.rootView = rootView.findViewById(R.id.ll_root)
        rootView.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener(::onConfirmClick)
        rootView.findViewById<Button>(R.id.hw_btn_destroy_account_no)?.setOnClickListener(::onCancelClick)
    }

    private fun onCancelClick(view: View) {
        listener.onCancel()
    }

    private fun onDialogCancelClick(dialog: Dialog, view: View) {
        dialog.dismiss()
        listener.onCancel()
    }

    private fun onConfirmClick(view: View) {
        // A trashTime of 0 or less skips the dialog. For example, 7 shows the dialog and fills the
        // trash_time_tips format with 7.
        if (LoginTypeManager.getInitData().productConfig.trashTime > 0) {
            rootView?.visibility = View.GONE
            showTrashTimeDialog(requireActivity(), LoginTypeManager.getInitData().productConfig.trashTime)
        } else {
            listener.onConfirm()
        }
    }

    private fun showTrashTimeDialog(context: Context, trashTime: Int) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.qg_fragment_trash_account, null)
        val tv_content = contentView.findViewById<TextView>(R.id.tv_content)
        val btn_destroy_account_yes = contentView.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        val btn_destroy_account_no = contentView.findViewById<Button>(R.id.hw_btn_destroy_account_no)
        // If tv_content is missing, the layout's own text stays. The format string is read through
        // the SDK instance's context, not the dialog's context.
        if(tv_content != null){
            val text = SDKImpl.getInstance().context.getString(R.string.trash_time_tips)
            tv_content.text = String.format(text, trashTime)
        }
        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(contentView)
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // two buttons, and each of them reaches the listener.
        dialog.setCancelable(false)
        btn_destroy_account_yes.setOnClickListener { onDialogConfirmClick(dialog, it) }
        btn_destroy_account_no.setOnClickListener { onDialogCancelClick(dialog, it) }
        dialog.show()
    }

    private fun onDialogConfirmClick(dialog: Dialog, view: View) {
        dialog.dismiss()
        listener.onConfirm()
    }

    override fun onReady() {
    }

    override fun onBackPressed(): Boolean = false


    interface DestroyAccountListener {
        fun onConfirm()
        fun onCancel()
    }
}
