/*
 * Detail screen for the consent choice, with two tabs, categories and services, each a
 * ConsentDetailFragment shown one at a time in fragment_container. btn_1 and btn_2 set the shared
 * dmaOptionState to 0 or 1 and refresh every added detail fragment. btn_3 applies that state
 * through HWFirebaseManager and closes, while back applies false and closes. The state is seeded
 * from AgreementPrefs in each onCreate, before the views and fragments are set up.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrora.login.AccountApi
import com.torrora.login.AgreementPrefs
import com.torrora.login.ConsentItem
import com.torrora.login.LoginTypeManager

class DMAOptionUI2ConfigActivity : BaseActivity() {
  companion object {
    /**
     * Held in the companion, so it is shared by all instances and readable from other classes. 0
     * means off and 1 means on, as noted at btn_3.
     */
    var dmaOptionState = 1

    fun launch(activity: Activity) {
      val intent = Intent(activity, DMAOptionUI2ConfigActivity::class.java)
      activity.startActivity(intent)
    }
  }

  private var servicesText: TextView? = null
  private var categoriesText: TextView? = null
  private var servicesFragment: ConsentDetailFragment? = null
  private var categoriesFragment: ConsentDetailFragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.hw_dma_activity_option2_config)

    // Reads key "firebase" of "SDK_DMA_OPTION", falling back to 1 (on) when nothing is stored.
    dmaOptionState = AgreementPrefs.get(this, "SDK_DMA_OPTION", "firebase", 1)
    initViews()

    AccountApi.loadConfig()
  }

  private fun initViews() {
    findViewById<TextView>(R.id.tv_privacy)?.apply {
      setOnClickListener {
        // Tapping does nothing when no agreement is loaded or its privacy URL is null.
        LoginTypeManager.getAgreement()?.privacy?.let { privacy ->
          WebActivity.open(this@DMAOptionUI2ConfigActivity, "", privacy)
        }
      }
    }

    findViewById<TextView?>(R.id.tv_agreement)?.apply {
      setOnClickListener {
        LoginTypeManager.getAgreement()?.agreement?.let { agreement ->
          WebActivity.open(this@DMAOptionUI2ConfigActivity, "", agreement)
        }
      }
    }

    val categoryItems = arrayListOf(
      ConsentItem(1, "Measurement", "These technologies are used to measure performance on both product and marketing, to provide a better service", "1. Firebase")
    )

    val serviceItems = arrayListOf(
      ConsentItem(1, "Firebase", "Measurement")
    )

    // Both fragments are created here but are only added to the manager the first time
    // showFragment receives them.
    categoriesFragment = ConsentDetailFragment.newInstance(categoryItems)
    servicesFragment = ConsentDetailFragment.newInstance(serviceItems)

    categoriesText = findViewById(R.id.tv_catagories)
    servicesText = findViewById(R.id.tv_services)

    // The title colour marks the active tab. Categories starts highlighted to match the
    // showFragment call below.
    categoriesText?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
    servicesText?.setTextColor(resources.getColor(R.color.hw_white))

    categoriesText?.apply {
      setOnClickListener {
        categoriesText?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesText?.setTextColor(resources.getColor(R.color.hw_white))
        categoriesFragment?.let { showFragment(it) }
      }
    }

    servicesText?.apply {
      setOnClickListener {
        servicesText?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        categoriesText?.setTextColor(resources.getColor(R.color.hw_white))
        servicesFragment?.let { showFragment(it) }
      }
    }

    findViewById<Button>(R.id.btn_1)?.apply {
      setOnClickListener {
        // Turn the option off and refresh the shown lists
        dmaOptionState = 0
        // Only added fragments are in this list, so a tab never opened is not refreshed here;
        // showFragment refreshes it when it is first added.
        supportFragmentManager.fragments.forEach {
          if (it is ConsentDetailFragment) {
            it.refresh()
          }
        }
      }
    }

    findViewById<Button>(R.id.btn_2)?.apply {
      setOnClickListener {
        // Turn the option on and refresh the shown lists
        dmaOptionState = 1
        supportFragmentManager.fragments.forEach {
          if (it is ConsentDetailFragment) {
            it.refresh()
          }
        }
      }
    }

    findViewById<Button>(R.id.btn_3)?.apply {
      setOnClickListener {
        Log.d("GSDMAUI2ConfigAct", "Accept")
        // state: 0 = OFF, 1 = ON
        HWFirebaseManager.getInstance().setDMAConfig(dmaOptionState == 1)
        finish()
      }
    }

    if (categoriesFragment != null) {
      showFragment(categoriesFragment!!)
    }

    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        Log.d("GSDMAUI2ConfigAct", "Back button pressed")
        HWFirebaseManager.getInstance().setDMAConfig(false)
        finish()
      }
    })
  }

  /**
   * Hides every added fragment, then adds the target if it is new or shows it again, leaving only
   * the target visible. For example, with categories shown and services chosen, categories is
   * hidden and services is added. Switching back hides both and shows categories.
   */
  private fun showFragment(fragment: ConsentDetailFragment) {
    val tx = supportFragmentManager.beginTransaction()
    supportFragmentManager.fragments.forEach {
      tx.hide(it)
    }

    if (!fragment.isAdded) {
      tx.add(R.id.fragment_container, fragment)
    } else {
      tx.show(fragment)
    }

    tx.commit()

    // Refresh runs on every switch, not only when the fragment is first added.
    fragment.refresh()
  }
}
