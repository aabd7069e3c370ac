/*
 * STAND-IN for the SolarEngine analytics SDK (not served by the registry). It keeps its
 * configuration and the events it was given, so what the SDK reports can be read back, and answers
 * initialize with 0 (success) when an app key is given.
 */
package com.reyun.solar.engine

import android.content.Context
import com.reyun.solar.engine.infos.SEOrderEventModel
import com.reyun.solar.engine.infos.SEPurchaseEventModel
import org.json.JSONObject

class SolarEngineManager private constructor() {
    var appKey: String? = null
        private set
    var config: SolarEngineConfig? = null
        private set
    val events = ArrayList<Any>()

    fun preInit(context: Context, appKey: String?) {
        this.appKey = appKey
    }

    fun initialize(context: Context, appKey: String?, config: SolarEngineConfig, callback: (Int) -> Unit) {
        this.appKey = appKey
        this.config = config
        callback(if (appKey.isNullOrEmpty()) 1 else 0)
    }

    fun trackPurchase(model: SEPurchaseEventModel) {
        events.add(model)
    }

    fun trackOrder(model: SEOrderEventModel) {
        events.add(model)
    }

    companion object {
        private val instance = SolarEngineManager()

        fun getInstance() = instance
    }
}

class SolarEngineConfig private constructor(val logEnabled: Boolean, val fbAppId: String?, val debugModel: Boolean) {
    var attributionListener: OnAttributionListener? = null
        private set

    fun setOnAttributionListener(listener: OnAttributionListener) {
        attributionListener = listener
    }

    class Builder {
        private var log = false
        private var fbAppId: String? = null
        private var debug = false

        fun logEnabled() = apply { log = true }
        fun setFbAppID(id: String) = apply { fbAppId = id }
        fun isDebugModel(debug: Boolean) = apply { this.debug = debug }
        fun build() = SolarEngineConfig(log, fbAppId, debug)
    }
}

interface OnAttributionListener {
    fun onAttributionSuccess(attribution: JSONObject)
    fun onAttributionFail(code: Int)
}
