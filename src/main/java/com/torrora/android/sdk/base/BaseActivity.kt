/*
 * Base for the SDK's screens that standardises how they finish: OK, cancelled, or RESULT_FAILED
 * with an optional "error" extra. Toasts go through AgreementDialog.toaster and the loading
 * indicator through LoadingController. Back presses are offered to BackPressHelper before the
 * default handling. Each instance registers with the default EventBus in onCreate and unregisters
 * in onDestroy, so while it is alive a LoginEvent with action "action.logout" finishes it.
 */
package com.torrora.android.sdk.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.login.ActivityHelper
import com.torrora.login.AgreementDialog
import com.torrora.login.BackPressHelper
import com.torrora.login.ClauseTextHelper
import com.torrora.login.LoadingController
import com.torrora.login.LoginEvent

abstract class BaseActivity : FragmentActivity() {
  /**
   * Result code used by both finishWithFail overloads. -100 differs from RESULT_OK (-1) and
   * RESULT_CANCELED (0), so callers can tell a failure from a cancel.
   */
  val RESULT_FAILED = -100

  open fun finishWithFail() {
    setResult(RESULT_FAILED)
    finish()
  }

  open fun finishWithFail(error: String?) {
    val data = Intent()
    // Callers read the message from the "error" extra of the result Intent.
    data.putExtra("error", error)
    setResult(RESULT_FAILED, data)
    finish()
  }

  open fun finishWithOK() {
    setResult(RESULT_OK)
    finish()
  }

  open fun finishWithOK(data: Intent?) {
    setResult(RESULT_OK, data)
    finish()
  }

  open fun finishWithCancel() {
    setResult(RESULT_CANCELED)
    finish()
  }

  protected open fun showToast(message: String?) {
    AgreementDialog.toaster.show(this, message)
  }

  protected open fun showToast(resId: Int) {
    showToast(getString(resId))
  }

  protected open fun showLongToast(message: String?) {
    AgreementDialog.toaster.show(this, message)
  }

  override fun onBackPressed() {
    // A true return means the helper consumed the press, so the default back handling is skipped.
    if (BackPressHelper.handleBack(this)) {
      return
    }
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    ActivityHelper.setup(this)
    super.onCreate(savedInstanceState)
    ClauseTextHelper.init(this)
    // EventBus registration requires a @Subscribe method, which onMessageEvent provides to every
    // subclass.
    EventBus.getDefault().register(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * MAIN delivers the event on the UI thread, where finish() is called. Actions other than
   * "action.logout" are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  open fun onMessageEvent(event: LoginEvent) {
    when (event.action) {
      "action.logout" -> {
        finish()
      }
    }
  }

  fun showLoading(message: String?) {
    runOnUiThread { showLoadingInternal(this@BaseActivity, message) }
  }

  fun showLoading() {
    showLoading("")
  }

  fun dismissLoading() {
    runOnUiThread { dismissLoadingInternal(this@BaseActivity) }
  }

  fun dismissLoadingDelayed() {
    dismissLoading()
  }

  companion object {
    private const val TAG = "GSBaseAct"

    private fun showLoadingInternal(
      act: BaseActivity,
      message: String?,
    ) {
      // Any Throwable from LoadingController is logged under TAG and swallowed, so showing or
      // dismissing the indicator never throws to the caller.
      try {
        LoadingController.show(act, message)
      } catch (t: Throwable) {
        Log.e(TAG, "showLoading ${t.message}")
      }
    }

    private fun dismissLoadingInternal(act: BaseActivity) {
      try {
        LoadingController.dismiss(act)
      } catch (t: Throwable) {
        Log.e(TAG, "dismissLoading ${t.message}")
      }
    }
  }
}
