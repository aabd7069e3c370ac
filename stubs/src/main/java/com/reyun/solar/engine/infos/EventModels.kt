/* STAND-IN for SolarEngine's event models (see SolarEngineManager). */
package com.reyun.solar.engine.infos

import org.json.JSONObject

data class SEPurchaseEventModel(
    val orderId: String, val payAmount: Double, val currencyType: String, val payType: String,
    val productId: String, val productName: String, val productNum: Int, val payStatus: Int,
    val failReason: String, val customProperties: JSONObject
)

data class SEOrderEventModel(
    val orderId: String, val payAmount: Double, val currencyType: String, val payType: String,
    val status: String, val customProperties: JSONObject
)
