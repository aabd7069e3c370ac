/*
 * First consent prompt. btn_1 stores an accepting DMA config through HWFirebaseManager, btn_2
 * hands over to DMAOptionUI2ConfigActivity for per-item choices, and back stores a refusing
 * config. Each path closes this screen.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager

class DMAOptionUI2Activity : BaseActivity() {
  companion object {
    @JvmStatic
    fun launch(activity: Activity) {
      val intent = Intent(activity, DMAOptionUI2Activity::class.java)
      activity.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.hw_dma_activity_option2)

    initViews()
  }

  private fun initViews() {
    findViewById<Button>(R.id.btn_1)?.apply {
      setOnClickListener {
        Log.d("GSDMAUI2Act", "Accept")
        HWFirebaseManager.getInstance().setDMAConfig(true)
        finish()
      }
    }

    findViewById<Button>(R.id.btn_2)?.apply {
      setOnClickListener {
        // This screen finishes without writing a config; the next screen decides it.
        DMAOptionUI2ConfigActivity.launch(this@DMAOptionUI2Activity)
        finish()
      }
    }

    // The enabled callback, tied to this activity's lifecycle, replaces the dispatcher's default
    // back handling, so back records false before closing.
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        Log.d("GSDMAUI2Act", "Back button pressed")
        HWFirebaseManager.getInstance().setDMAConfig(false)
        finish()
      }
    })
  }
}
