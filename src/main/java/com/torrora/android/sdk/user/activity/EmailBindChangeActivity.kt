package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.login.FirstStepFragment
import com.torrora.login.SecondStepFragment

/**
 * Changes the bound e-mail in two steps, each shown as its own fragment.
 */
class EmailBindChangeActivity : BaseActivity() {
    /**
     * Lazy creation means each step keeps one fragment instance for the life of the activity and
     * reuses it on every showStep.
     */
    private val firstFragmentLazy = lazy { FirstStepFragment() }
    private fun getFirstFragment() = firstFragmentLazy.value
    private val secondFragmentLazy = lazy { SecondStepFragment() }
    private fun getSecondFragment() = secondFragmentLazy.value
    private var currentFragment: androidx.fragment.app.Fragment?= null

    /**
     * Any index other than STEP_ONE or STEP_TWO does nothing. oldEmail and code reach only the
     * second step.
     */
    fun showStep(index: Int, oldEmail: String?, code: String?) {
        when(index) {
            STEP_ONE -> {
                replaceFragment(getFirstFragment())
            }
            STEP_TWO -> {
                replaceFragment(getSecondFragment().also {
                    val data = Bundle()
                    data.putString("email", oldEmail)
                    data.putString("code", code)
                    // The arguments are replaced on the same reused instance on every call.
                    it.arguments = data
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        // A recreated activity gets its steps and back stack back from the saved state.
        if (savedInstanceState == null) {
            replaceFragment(getFirstFragment())
        }
    }
    private fun replaceFragment(newFragment: androidx.fragment.app.Fragment) {
        Log.d(TAG, newFragment.javaClass.simpleName)
        currentFragment = newFragment
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.qg_main_content, newFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Every replace over a shown step goes on the back stack, so Back pops one step at a time;
        // the first step from onCreate does not, so Back on it closes the activity.
        if (supportFragmentManager.findFragmentById(R.id.qg_main_content) != null) ft.addToBackStack(null)
        try {
            // This commits even after state is saved. A failure is logged and the current step
            // stays on screen.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e(TAG, "commit fragment ex " + e.message)
        }
    }
    companion object {
        const val TAG = "QGEmailChangeBindAct"
        const val STEP_ONE = 1
        const val STEP_TWO = 2

        fun start(activity: Activity) {
            val intent = Intent(activity, EmailBindChangeActivity::class.java)
            activity.startActivityForResult(intent, 508)
        }
    }
}
