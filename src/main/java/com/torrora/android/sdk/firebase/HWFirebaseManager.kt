package com.torrora.android.sdk.firebase

import com.torrora.android.sdk.SDKImpl
import com.torrora.login.AgreementPrefs

class HWFirebaseManager private constructor() {
    /** Records the player's DMA consent where DMAOptionUI2ConfigActivity reads it (1 on, 0 off). */
    fun setDMAConfig(granted: Boolean) {
        AgreementPrefs.put(SDKImpl.getInstance().context, "SDK_DMA_OPTION", "firebase", if (granted) 1 else 0)
    }

    companion object {
        private val instance = HWFirebaseManager()

        fun getInstance() = instance
    }
}
